/*
 * Connects the device screen's new-device switch, device list and empty-state text to the
 * activity's fields, and nulls them on unbind. Binding uses the window's decor view unless a root
 * view is passed in. unbind may run only once.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class UserDeviceManageActivity_ViewBinding implements Unbinder {
  private UserDeviceManageActivity target;

  @UiThread
  public UserDeviceManageActivity_ViewBinding(UserDeviceManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDeviceManageActivity_ViewBinding(UserDeviceManageActivity target, View source) {
    this.target = target;

    // Each view is required and must be of the named type, or binding fails with the quoted field
    // name in the error.
    target.mProhibitDeviceBtn = Utils.findRequiredViewAsType(source, R.id.prohibit_new_device_btn, "field 'mProhibitDeviceBtn'", SwitchCompat.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mDeviceList'", ListView.class);
    target.mTV_empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mTV_empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDeviceManageActivity target = this.target;
    // A second unbind throws instead of being ignored, because the target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProhibitDeviceBtn = null;
    target.mDeviceList = null;
    target.mTV_empty = null;
  }
}
