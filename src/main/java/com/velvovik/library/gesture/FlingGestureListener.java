/*
 * Sorts a fling into one of four directional hooks that subclasses override; by default the hooks
 * do nothing. onFling returns false on every path, so the gesture is never reported as consumed.
 */
package com.velvovik.library.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener{
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A vertical travel above 250px is treated as a vertical swipe, otherwise as a horizontal one
        if ( Math.abs(e1.getY()-e2.getY())>250 ) {
            // A fling that also moves more than 250px sideways counts as diagonal and fires no
            // hook.
            if (Math.abs(e1.getX() - e2.getX()) > 250) {
                return false;
            }
            // Flings slower than 200 px/s vertically are ignored.
            if (Math.abs(velocityY) < 200) {
                return false;
            }
            // Screen Y grows downward, so a drop from 600 to 300 gives 300 and means upward.
            if ((e1.getY() - e2.getY() > 100)) {
                onBottomToTop();
                return false;
            } else if (e2.getY() - e1.getY() > 100) {
                onTopToBottom();
                return false;
            }
        } else {
            // A short horizontal move, such as 80px, fires nothing, because it must exceed 100px.
            if (Math.abs(velocityX) < 200) {
                return false;
            }
            if ((e1.getX() - e2.getX()) > 100) {
                onRightToLeft();
                return false;
            }
            if ((e2.getX() - e1.getX()) > 100) {
                onLeftToRight();
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public void onLeftToRight(){}

    public void onRightToLeft(){}

    public void onBottomToTop(){}

    public void onTopToBottom(){}

}
