/*
 * Binds the password activity's three EditText fields by view id and clears them again on unbind.
 * The one-argument constructor searches the activity's decor view; the two-argument one searches
 * the given root and fills the target's fields directly.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class UserPasswordModifyActivity_ViewBinding implements Unbinder {
  private UserPasswordModifyActivity target;

  @UiThread
  public UserPasswordModifyActivity_ViewBinding(UserPasswordModifyActivity target) {
    // Uses the window's decor view as the root, so any view in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPasswordModifyActivity_ViewBinding(UserPasswordModifyActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
    // EditText.
    target.mOldPsw_et = Utils.findRequiredViewAsType(source, R.id.old_password_et, "field 'mOldPsw_et'", EditText.class);
    target.mNewPsw_et = Utils.findRequiredViewAsType(source, R.id.new_password_et, "field 'mNewPsw_et'", EditText.class);
    target.mConfirmPsw_et = Utils.findRequiredViewAsType(source, R.id.confirm_password_et, "field 'mConfirmPsw_et'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPasswordModifyActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOldPsw_et = null;
    target.mNewPsw_et = null;
    target.mConfirmPsw_et = null;
  }
}
