/*
 * Looks up each view of the member-remind screen by resource id and stores it in the matching
 * field of the target activity. unbind later sets those fields back to null. The one-argument
 * constructor searches the activity's decor view, and the two-argument one searches any given root
 * view. Each instance can be unbound only once, because unbind drops its target reference and a
 * second call throws.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class RemindMemberListActivity_ViewBinding implements Unbinder {
  private RemindMemberListActivity target;

  @UiThread
  public RemindMemberListActivity_ViewBinding(RemindMemberListActivity target) {
    // Passes the window's decor view as the root, so every id is searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemindMemberListActivity_ViewBinding(RemindMemberListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not of the given class. The
    // quoted field name only labels that failure message.
    target.mLv_Members = Utils.findRequiredViewAsType(source, R.id.list, "field 'mLv_Members'", ListView.class);
    target.mTv_normalEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mTv_normalEmpty'", TextView.class);
    target.mTv_searchEmpty = Utils.findRequiredViewAsType(source, R.id.yk_common_empty_view_text_tv, "field 'mTv_searchEmpty'", TextView.class);
    target.mTv_searchEmptyTip = Utils.findRequiredViewAsType(source, R.id.yk_common_empty_view_tip_tv, "field 'mTv_searchEmptyTip'", TextView.class);
    target.mLl_normalView = Utils.findRequiredView(source, R.id.yk_member_remind_normal_ll, "field 'mLl_normalView'");
    target.mLl_searchView = Utils.findRequiredView(source, R.id.yk_member_remind_search_ll, "field 'mLl_searchView'");
    target.mLv_search = Utils.findRequiredViewAsType(source, R.id.yk_member_remind_search_lv, "field 'mLv_search'", ListView.class);
    target.mLl_containerView = Utils.findRequiredViewAsType(source, R.id.select_container_ll, "field 'mLl_containerView'", LinearLayout.class);
    target.mLl_checkAllItem = Utils.findRequiredViewAsType(source, R.id.remind_all_member_ll, "field 'mLl_checkAllItem'", LinearLayout.class);
    target.mNetworkEmptyView = Utils.findRequiredView(source, R.id.yk_internet_empty_view_rl, "field 'mNetworkEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindMemberListActivity target = this.target;
    // Because of this null check, a second unbind fails loudly instead of quietly nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLv_Members = null;
    target.mTv_normalEmpty = null;
    target.mTv_searchEmpty = null;
    target.mTv_searchEmptyTip = null;
    target.mLl_normalView = null;
    target.mLl_searchView = null;
    target.mLv_search = null;
    target.mLl_containerView = null;
    target.mLl_checkAllItem = null;
    target.mNetworkEmptyView = null;
  }
}
