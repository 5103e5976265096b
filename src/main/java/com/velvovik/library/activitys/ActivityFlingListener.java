/*
 * Records swipe directions on the activity's flags and runs the callback on a double tap once both
 * are set. A right-to-left fling must come before a left-to-right one for the right flag to be
 * set.
 */
package com.velvovik.library.activitys;

import android.view.MotionEvent;

import com.velvovik.library.gesture.FlingGestureListener;

class ActivityFlingListener extends FlingGestureListener {
    BaseActionBarActivity.GestureActionCallback callback;
    BaseActionBarActivity activity;

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The callback and activity must both be assigned before a double tap arrives; the
        // activity is only read once the callback is non-null.
        if (callback != null && activity.isBothFlinged()) {
            callback.onCallBack();
        }
        return super.onDoubleTap(e);
    }

    @Override
    public void onLeftToRight() {
        if (activity.isLeftFlinged) {
            activity.isRightFlinged = true;
        } else {
            activity.isLeftFlinged = false;
        }
    }

    @Override
    public void onRightToLeft() {
        activity.isLeftFlinged = true;
    }

}
