/*
 * Builds one child view per adapter item in populate and lays the children out left to right.
 * onLayout derives mMaxScrollX from the row's total width, and every scroll path clamps to it.
 * Each touch event goes to the children first and then to a GestureDetector. The detector drags
 * with scrollTo, flings with an OverScroller that computeScroll advances frame by frame, and maps
 * taps to the child under the scrolled x. When adapter data changes or is invalidated, the
 * registered observer runs populate again.
 */
package com.velvovik.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * AdapterView that lays its adapter's items out in one row and scrolls them sideways (drag and
 * fling). Taps on an item go to the OnItemClickListener. Meant for short lists: every item's
 * view is kept.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final OverScroller mScroller;
    private final GestureDetector mGesture;
    private int mMaxScrollX;

    /**
     * Both a change and an invalidation rebuild every child from scratch.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger going down stops a running fling. Returning true is needed, or
                // GestureDetector reports no later scroll, fling or tap.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps a parent, such as a vertical list, from taking the gesture over once a
                // drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x. It is positive when the finger
                // moves left, so scrollX grows and the content moves left.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward swipe has negative velocityX but must
                // increase scrollX. The fling is bounded to 0..mMaxScrollX horizontally and fixed
                // at 0 vertically.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                // Schedules the next frame, on which computeScroll advances the fling.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the touch to content coordinates, because child bounds do not move when
                // the view scrolls. For example, a tap at x 40 with scrollX 300 tests 340.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // Child index equals adapter position, because populate adds exactly one
                        // child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer stops the old adapter's changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        populate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the least distance that brings the item at position fully into view.
     */
    @Override
    public void setSelection(int position) {
        // Positions are child indices, so they are valid only for items populate has already
        // added.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View child = getChildAt(position);
        int x = getScrollX();
        // Example: width 400, scrollX 0, child spanning 350..500. Its right edge 500 is past 400,
        // so x becomes 100, and the left check (350 < 100) does not apply. For a child wider than
        // the view, the left-edge rule runs last and wins.
        if (child.getRight() > x + getWidth()) {
            x = child.getRight() - getWidth();
        }
        if (child.getLeft() < x) {
            x = child.getLeft();
        }
        // Cancels a running fling so it cannot overwrite the new position.
        mScroller.forceFinished(true);
        scrollTo(clamp(x), 0);
    }

    private void populate() {
        // The InLayout variants skip a layout request per child; the single requestLayout below
        // covers them all.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so each item's view is built fresh.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Only width is read by onMeasure; the height limit always comes from this
                    // view's spec.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children may be at most as tall as the content height (spec minus vertical padding).
        // They are unbounded when the parent leaves the height unspecified.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed positive width is used exactly. WRAP_CONTENT and MATCH_PARENT are negative
            // constants, so they measure unbounded and children take their natural width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An EXACTLY height is used as given. Otherwise the tallest child plus padding is resolved
        // against the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The row's total width is resolved against the parent's spec. Width cut off by an AT_MOST
        // or EXACTLY limit becomes the scroll range.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // The range is the content's right edge plus right padding, minus the view width. For
        // example, children ending at 900 with no padding in a 400-wide view give 500. It is 0
        // when everything fits.
        mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
        // Re-clamps the current position in case the content shrank below it.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public void computeScroll() {
        // Returns true while the fling is still moving, so each frame schedules the next one.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first. The detector then sees every event, whether or not a
        // child handled it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }

    private int clamp(int x) {
        // Keeps any scroll within 0..mMaxScrollX.
        return Math.max(0, Math.min(x, mMaxScrollX));
    }
}
