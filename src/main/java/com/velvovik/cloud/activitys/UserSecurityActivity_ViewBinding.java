/*
 * Binds four views of the security screen (the lock switch, the two rows and the row's text) into
 * the activity's fields by view id. unbind nulls them once. The one-argument constructor searches
 * the activity's decor view, and the two-argument one searches the given root.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class UserSecurityActivity_ViewBinding implements Unbinder {
  private UserSecurityActivity target;

  @UiThread
  public UserSecurityActivity_ViewBinding(UserSecurityActivity target) {
    // Delegates with the decor view as root, covering every view set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserSecurityActivity_ViewBinding(UserSecurityActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or not of the stated type, here
    // SwitchCompat, RelativeLayout or TextView.
    target.mScreenPswBtn = Utils.findRequiredViewAsType(source, R.id.screen_password_btn, "field 'mScreenPswBtn'", SwitchCompat.class);
    target.mChangeScreenPsw_rl = Utils.findRequiredViewAsType(source, R.id.screen_password_change_rl, "field 'mChangeScreenPsw_rl'", RelativeLayout.class);
    target.mDeviceManage_rl = Utils.findRequiredViewAsType(source, R.id.device_manage_rl, "field 'mDeviceManage_rl'", RelativeLayout.class);
    target.mScreenLock_tv = Utils.findRequiredViewAsType(source, R.id.screen_password_change_tv, "field 'mScreenLock_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSecurityActivity target = this.target;
    // Prevents double unbinding: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScreenPswBtn = null;
    target.mChangeScreenPsw_rl = null;
    target.mDeviceManage_rl = null;
    target.mScreenLock_tv = null;
  }
}
