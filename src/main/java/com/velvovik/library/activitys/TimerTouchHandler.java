/*
 * Handles the down and up messages from dispatchTouchEvent. A down stores the point and starts the
 * press timer. An up stops the timer and toggles the action bar and system UI for a short tap that
 * barely moved.
 */
package com.velvovik.library.activitys;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class TimerTouchHandler extends Handler {
    /**
     * Must be assigned before any message arrives.
     */
    BaseActionBarActivity activity;

    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.keyUpDown = true;
            activity.keyDownPoint = new Point(msg.arg1, msg.arg2);
            activity.keyUpDownListener();
        } else if (msg.what == 1) {
            activity.keyUpDown = false;
            // A short tap that barely moved toggles the action bar
            if (activity.timer <= 2 && Math.abs(activity.keyDownPoint.x - msg.arg1) + Math.abs(activity.keyDownPoint.y - msg.arg2) < 50) {
                if (activity.getSupportActionBar().isShowing()) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    activity.getSupportActionBar().hide();
                    activity.onActionBarVisibilityChanged(false);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    activity.getSupportActionBar().show();

                    activity.onActionBarVisibilityChanged(true);
                }
            }

            // Resets the counter for the next press, whether or not this one counted as a tap.
            activity.timer = 0;
        }
    }
}
