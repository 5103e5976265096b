// Stands in for com.artifex.mupdfdemo.MuPDFReaderView (MuPDF Android viewer), which is not on
// Maven Central.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page view at a time from its adapter. A fling moves to the next or previous page
 * (up/down when vertical, left/right otherwise), a drag reports document motion and a single tap
 * reports a tap on the document.
 */
public class MuPDFReaderView extends FrameLayout {
    private final boolean mVertical;
    private final GestureDetector mGestureDetector;
    private Adapter mAdapter;
    private int mCurrent;
    private View mPageView;

    public MuPDFReaderView(Context context, boolean vertical) {
        super(context);
        mVertical = vertical;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapMainDocArea();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onDocMotion();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = mVertical ? velocityY : velocityX;
                float across = mVertical ? velocityX : velocityY;
                if (Math.abs(velocity) > Math.abs(across)) {
                    // Flinging towards the start of the page shows the next page.
                    setDisplayedViewIndex(velocity < 0 ? mCurrent + 1 : mCurrent - 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        showCurrentPage();
    }

    /**
     * Moves to page i; an index outside the adapter is ignored.
     */
    public void setDisplayedViewIndex(int i) {
        if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
            return;
        }
        mCurrent = i;
        showCurrentPage();
        onMoveToChild(i);
    }

    /**
     * Builds the current page view again from the adapter. There is no reflowed text layout
     * here, so reflow only asks for the fresh page.
     */
    public void refresh(boolean reflow) {
        showCurrentPage();
    }

    private void showCurrentPage() {
        View oldView = mPageView;
        removeAllViews();
        mPageView = null;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mPageView = mAdapter.getView(mCurrent, oldView, this);
        addView(mPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Called when page i becomes the displayed page.
     */
    protected void onMoveToChild(int i) {
    }

    /**
     * Called on a single tap on the document.
     */
    protected void onTapMainDocArea() {
    }

    /**
     * Called while the document is dragged.
     */
    protected void onDocMotion() {
    }
}
