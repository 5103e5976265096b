/*
 * ButterKnife binding for AnnouncementDetailActivity. It looks up the eight notice views by id in
 * the given view, or in the decor view by default, and stores each in its matching field. unbind
 * nulls all of those fields. It only finds views when the activity has inflated its layout layout
 * instead of the WebView.
 */
package com.velvovik.cloud.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvovik.cloud.R;

public class AnnouncementDetailActivity_ViewBinding implements Unbinder {
  private AnnouncementDetailActivity target;

  @UiThread
  public AnnouncementDetailActivity_ViewBinding(AnnouncementDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnnouncementDetailActivity_ViewBinding(AnnouncementDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type. The
    // quoted field name is used only in that error message.
    target.mTitle_tv = Utils.findRequiredViewAsType(source, R.id.notice_title_tv, "field 'mTitle_tv'", TextView.class);
    target.mAnnouncer_tv = Utils.findRequiredViewAsType(source, R.id.notice_editor_tv, "field 'mAnnouncer_tv'", TextView.class);
    target.mTime_tv = Utils.findRequiredViewAsType(source, R.id.notice_dateline_tv, "field 'mTime_tv'", TextView.class);
    target.mScope_tv = Utils.findRequiredViewAsType(source, R.id.notice_scope_tv, "field 'mScope_tv'", TextView.class);
    target.mContent_tv = Utils.findRequiredViewAsType(source, R.id.notice_content_tv, "field 'mContent_tv'", TextView.class);
    target.mAttachments_ll = Utils.findRequiredViewAsType(source, R.id.attachments_content_ll, "field 'mAttachments_ll'", LinearLayout.class);
    target.mRead_tv = Utils.findRequiredViewAsType(source, R.id.notice_read_tv, "field 'mRead_tv'", TextView.class);
    target.mUnread_tv = Utils.findRequiredViewAsType(source, R.id.notice_unread_tv, "field 'mUnread_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementDetailActivity target = this.target;
    // Guards against double unbinding: the target is cleared before the fields, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle_tv = null;
    target.mAnnouncer_tv = null;
    target.mTime_tv = null;
    target.mScope_tv = null;
    target.mContent_tv = null;
    target.mAttachments_ll = null;
    target.mRead_tv = null;
    target.mUnread_tv = null;
  }
}
