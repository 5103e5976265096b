/*
 * Lets a ViewPager change page only when the current image allows it, or when the finger moves
 * away from an edge that image reports. UrlPagerAdapter.setPrimaryItem sets mCurrentView, and both
 * touch callbacks measure the move from the last ACTION_DOWN through handleMotionEvent, then pass
 * the event to the base pager only when a rule holds.
 */
package com.velvovik.cloud.gallery.touchwedgit;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvovik.cloud.gallery.touchview.TouchImageView;

/**
 * ViewPager that only passes touch events on to paging when the current image allows it.
 */
public class GalleryViewPager extends ViewPager {
    PointF downPoint;

    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns {deltaX, deltaY} from downPoint to the first pointer for MOVE and UP. For example,
     * down at x=300 and a move to x=250 gives deltaX=-50. ACTION_DOWN and every other action
     * return null.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                PointF curPoint = new PointF(ev.getX(0), ev.getY(0));

                float deltaX = curPoint.x - downPoint.x;
                float deltaY = curPoint.y - downPoint.y;
                return new float[]{deltaX, deltaY};
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On release the base pager always sees the event, even when interception is refused
        // below.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }
        float[] deltaXY = handleMotionEvent(event);
        try {
            if (mCurrentView.pagerCanScroll()) {
                return super.onInterceptTouchEvent(event);
            } else  if (deltaXY != null && mCurrentView.onRightSide && deltaXY[0] < 0) {
                return super.onInterceptTouchEvent(event);
            } else  if (deltaXY != null && mCurrentView.onLeftSide && deltaXY[0] > 0) {
                return super.onInterceptTouchEvent(event);
            } else if (deltaXY == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {

        }
        // An IllegalArgumentException from the checks or the base call is swallowed, and the event
        // is not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] deltaXY = handleMotionEvent(event);
        // Same rules as onInterceptTouchEvent, but without the exception guard.
        if (mCurrentView.pagerCanScroll()) {
            return super.onTouchEvent(event);
        } else  if (deltaXY != null && mCurrentView.onRightSide && deltaXY[0] < 0) {
            return super.onTouchEvent(event);
        } else if (deltaXY != null && mCurrentView.onLeftSide && deltaXY[0] > 0) {
            return super.onTouchEvent(event);
        } else if (deltaXY == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
