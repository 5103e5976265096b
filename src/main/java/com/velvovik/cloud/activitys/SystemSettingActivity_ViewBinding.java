/*
 * Wires the settings screen's five switches to the activity's fields, then clears them again on
 * unbind. The one-argument constructor binds against the window's decor view. The two-argument one
 * looks up each switch by id under the given root view. After binding, unbind is called once, and
 * it drops the target reference along with the fields.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  private SystemSettingActivity target;

  @UiThread
  public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
    // Using the decor view means the activity's content view must already be set, since every
    // lookup below is required and fails when its id is absent.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemSettingActivity_ViewBinding(SystemSettingActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a SwitchCompat, and the quoted
    // field name appears in that error.
    target.mSB_PushMsg = Utils.findRequiredViewAsType(source, R.id.system_setting_push_msg_sb, "field 'mSB_PushMsg'", SwitchCompat.class);
    target.mSB_Thumbnails = Utils.findRequiredViewAsType(source, R.id.system_setting_wifi_thumbnails_sb, "field 'mSB_Thumbnails'", SwitchCompat.class);
    target.mSB_MultilineFileName = Utils.findRequiredViewAsType(source, R.id.setting_multiline_filename_sb_btn, "field 'mSB_MultilineFileName'", SwitchCompat.class);
    target.mSB_FullScreenPreview = Utils.findRequiredViewAsType(source, R.id.setting_full_screen_preview_sb_btn, "field 'mSB_FullScreenPreview'", SwitchCompat.class);
    target.mSB_VerticalPreview = Utils.findRequiredViewAsType(source, R.id.setting_vertical_preview_sb_btn, "field 'mSB_VerticalPreview'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingActivity target = this.target;
    // A second unbind call throws instead of quietly doing nothing, because the target is nulled
    // on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSB_PushMsg = null;
    target.mSB_Thumbnails = null;
    target.mSB_MultilineFileName = null;
    target.mSB_FullScreenPreview = null;
    target.mSB_VerticalPreview = null;
  }
}
