/*
 * Links MemberFragment's view fields to views found by id in the inflated layout, and clears them
 * again on unbind. ButterKnife.bind in initView builds this object, so every annotated field is
 * set before initView uses them.
 */
package com.velvovik.cloud.fragmentitem;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class MemberFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null to mark the bindings as cleared.
   */
  private MemberFragment target;

  @UiThread
  public MemberFragment_ViewBinding(MemberFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.mTv_normalEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mTv_normalEmpty'", TextView.class);
    target.mLv_Members = Utils.findRequiredViewAsType(source, R.id.yk_library_member_normal_lv, "field 'mLv_Members'", ListView.class);
    target.mTv_searchEmpty = Utils.findRequiredViewAsType(source, R.id.yk_common_empty_view_text_tv, "field 'mTv_searchEmpty'", TextView.class);
    target.mTv_searchEmptyTip = Utils.findRequiredViewAsType(source, R.id.yk_common_empty_view_tip_tv, "field 'mTv_searchEmptyTip'", TextView.class);
    target.mLl_normalView = Utils.findRequiredView(source, R.id.yk_library_member_normal_ll, "field 'mLl_normalView'");
    target.mLl_searchView = Utils.findRequiredView(source, R.id.yk_library_member_search_ll, "field 'mLl_searchView'");
    target.mLv_search = Utils.findRequiredViewAsType(source, R.id.yk_library_member_search_lv, "field 'mLv_search'", ListView.class);
    target.mNormalEmptyView = Utils.findRequiredView(source, R.id.yk_library_member_normal_empty_view_rl, "field 'mNormalEmptyView'");
    target.mSearchEmptyView = Utils.findRequiredView(source, R.id.yk_common_empty_view_rl, "field 'mSearchEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same nine fields set in the constructor, so the fragment no longer holds views
    // from the released layout.
    target.mTv_normalEmpty = null;
    target.mLv_Members = null;
    target.mTv_searchEmpty = null;
    target.mTv_searchEmptyTip = null;
    target.mLl_normalView = null;
    target.mLl_searchView = null;
    target.mLv_search = null;
    target.mNormalEmptyView = null;
    target.mSearchEmptyView = null;
  }
}
