/*
 * Binds FileRecycleActivity's list and refresh views by id, looking them up in the window's decor
 * view unless another source view is given, and clears both fields in unbind.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class FileRecycleActivity_ViewBinding implements Unbinder {
  private FileRecycleActivity target;

  @UiThread
  public FileRecycleActivity_ViewBinding(FileRecycleActivity target) {
    // The decor view holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileRecycleActivity_ViewBinding(FileRecycleActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lib_recycle_lv, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.lib_recycle_refresh_ll, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileRecycleActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefresh = null;
  }
}
