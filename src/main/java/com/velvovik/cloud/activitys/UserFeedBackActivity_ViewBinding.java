/*
 * Generated ButterKnife binding for UserFeedBackActivity. The constructor looks up the three rows
 * in the source view and assigns them to the activity's fields, and unbind sets them back to null.
 * unbind may run only once; a second call throws because target has already been cleared.
 */
package com.velvovik.cloud.activitys;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class UserFeedBackActivity_ViewBinding implements Unbinder {
  private UserFeedBackActivity target;

  public UserFeedBackActivity_ViewBinding(UserFeedBackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view is not a RelativeLayout.
    target.mFeedbackBtn_rl = Utils.findRequiredViewAsType(source, R.id.feedback_rl, "field 'mFeedbackBtn_rl'", RelativeLayout.class);
    target.mForumBtn_rl = Utils.findRequiredViewAsType(source, R.id.user_forum_rl, "field 'mForumBtn_rl'", RelativeLayout.class);
    target.mHelpBtn_rl = Utils.findRequiredViewAsType(source, R.id.help_center_rl, "field 'mHelpBtn_rl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserFeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackBtn_rl = null;
    target.mForumBtn_rl = null;
    target.mHelpBtn_rl = null;
  }
}
