/*
 * A ViewPager whose swiping can be switched off with setHorizontalScrollEnable. When it is off,
 * the pager neither intercepts nor handles touches, so events go to its children.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean horizontalScrollEnable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(horizontalScrollEnable) {
            if (ev.getPointerCount() == 1) {
                if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                    try {
                        // Passing single-finger down and move events to onTouchEvent while
                        // intercepting lets the pager follow a drag from its start. If that call
                        // throws IllegalArgumentException, the exception is logged and the normal
                        // intercept decision still runs.
                        super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(horizontalScrollEnable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setHorizontalScrollEnable(boolean horizontalScrollEnable) {
        this.horizontalScrollEnable = horizontalScrollEnable;
    }
}
