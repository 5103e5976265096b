/*
 * Binds the announcement activity's list view to its layout when the binding is built, and sets
 * that field back to null when unbind is called.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class EntAnnouncementActivity_ViewBinding implements Unbinder {
  private EntAnnouncementActivity target;

  @UiThread
  public EntAnnouncementActivity_ViewBinding(EntAnnouncementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntAnnouncementActivity_ViewBinding(EntAnnouncementActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.notice_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntAnnouncementActivity target = this.target;
    // A second unbind call fails here, because the first call already set the target reference to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
