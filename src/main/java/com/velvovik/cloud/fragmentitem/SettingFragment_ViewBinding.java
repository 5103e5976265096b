/*
 * Implements ButterKnife's Unbinder for SettingFragment. The constructor looks up each annotated
 * view in the inflated root by id and assigns it, type-checked, to the matching field; unbind
 * later sets those fields back to null. ButterKnife.bind in SettingFragment.initView creates this
 * binding, so every id listed here must exist in the setting layout.
 */
package com.velvovik.cloud.fragmentitem;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;
import com.velvovik.cloud.views.LoadingAvatarView;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which marks the binding as
   * cleared.
   */
  private SettingFragment target;

  /**
   * Must run on the UI thread with the fragment's inflated view. findRequiredViewAsType throws if
   * an id is missing or its view has another class, and puts the quoted field name in the message,
   * so a layout change that drops an id fails here at bind time.
   */
  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mLav_Avatar = Utils.findRequiredViewAsType(source, R.id.user_head_iv, "field 'mLav_Avatar'", LoadingAvatarView.class);
    target.mName_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_name, "field 'mName_tv'", TextView.class);
    target.mAccount_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_account, "field 'mAccount_tv'", TextView.class);
    target.mVersion_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_version, "field 'mVersion_tv'", TextView.class);
    target.mCache_tv = Utils.findRequiredViewAsType(source, R.id.setting_cache_tv, "field 'mCache_tv'", TextView.class);
    target.mAvatarBtn_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_head, "field 'mAvatarBtn_rl'", RelativeLayout.class);
    target.mNameBtn_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_name, "field 'mNameBtn_rl'", RelativeLayout.class);
    target.mPasswordBtn_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_password, "field 'mPasswordBtn_rl'", RelativeLayout.class);
    target.mSystemSettingBtn_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_system, "field 'mSystemSettingBtn_rl'", RelativeLayout.class);
    target.mCleanCacheBtn_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_cache, "field 'mCleanCacheBtn_rl'", RelativeLayout.class);
    target.mSecurity_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_security, "field 'mSecurity_rl'", RelativeLayout.class);
    target.mLogoutBtn_rl = Utils.findRequiredViewAsType(source, R.id.setting_logout_rl, "field 'mLogoutBtn_rl'", RelativeLayout.class);
    target.mLl_settingPassword = Utils.findRequiredViewAsType(source, R.id.setting_password_ll, "field 'mLl_settingPassword'", LinearLayout.class);
    target.mSettingVersion_rl = Utils.findRequiredViewAsType(source, R.id.rl_setting_version, "field 'mSettingVersion_rl'", RelativeLayout.class);
    target.mAgreement_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_agreement, "field 'mAgreement_tv'", TextView.class);
    target.mPrivacy_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_privacy, "field 'mPrivacy_tv'", TextView.class);
    target.mBeian_tv = Utils.findRequiredViewAsType(source, R.id.tv_setting_beian, "field 'mBeian_tv'", TextView.class);
  }

  /**
   * Clears the target reference before nulling the fields, so a second call sees null and throws
   * IllegalStateException instead of clearing twice; after this, fragment code that touches these
   * fields gets null.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLav_Avatar = null;
    target.mName_tv = null;
    target.mAccount_tv = null;
    target.mVersion_tv = null;
    target.mCache_tv = null;
    target.mAvatarBtn_rl = null;
    target.mNameBtn_rl = null;
    target.mPasswordBtn_rl = null;
    target.mSystemSettingBtn_rl = null;
    target.mCleanCacheBtn_rl = null;
    target.mSecurity_rl = null;
    target.mLogoutBtn_rl = null;
    target.mLl_settingPassword = null;
    target.mSettingVersion_rl = null;
    target.mAgreement_tv = null;
    target.mPrivacy_tv = null;
    target.mBeian_tv = null;
  }
}
