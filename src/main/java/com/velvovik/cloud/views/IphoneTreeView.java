/*
 * Pins a copy of the top group's header over an expandable list and routes taps on rows and on
 * that header to open or close groups. The view registers itself as its own scroll and group-click
 * listener, so every scroll, like every layout, maps the first visible row to a group and child
 * pair and asks the adapter which header state applies. That state sets the visibility flag and
 * the header's vertical offset, and dispatchDraw then paints the header over the children. Open or
 * closed state lives in the adapter through onHeadViewClick and getHeadViewClickStatus, so
 * setAdapter must be called before any group is clicked.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top of the list pinned while its
 * children scroll below it; the next group pushes it away. Tapping a group row or the pinned header
 * opens or closes the group and tells the adapter the new state.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Supplies the pinned header's state and content. The list's adapter must implement it.
     */
    public interface IphoneTreeHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * childPosition is -1 for the group row itself. Returns one of the PINNED_HEADER_ values.
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * alpha runs from 0 to MAX_ALPHA: full while the header is fully shown, lower while it is
         * being pushed up.
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Stores 1 for an open group and 0 for a closed one.
         */
        void onHeadViewClick(int groupPosition, int status);

        /**
         * This view compares the result only with 1, so any other value counts as closed.
         */
        int getHeadViewClickStatus(int groupPosition);
    }

    private static final int MAX_ALPHA = 255;

    private IphoneTreeHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set by configureHeaderView; gates both drawing the header and capturing touches on it.
     */
    private boolean mHeaderViewVisible;
    /**
     * The header's size from the last measure pass. It serves as its layout bounds and as the
     * touch region, which starts at the list's top-left.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * The down position is kept so a tap counts only when both down and up fall inside the header.
     */
    private float mDownX;
    private float mDownY;

    public IphoneTreeView(Context context) {
        super(context);
        registerListener();
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListener();
    }

    /**
     * The header updates only through these callbacks and layout, so setting another scroll
     * listener from outside leaves it changing only on layout.
     */
    private void registerListener() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * The view is drawn over the list, not added to it.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must also implement IphoneTreeHeaderAdapter, or this cast throws
        // ClassCastException.
        mAdapter = (IphoneTreeHeaderAdapter) adapter;
    }

    /**
     * Toggles the group whose header is pinned and scrolls back to that group's row.
     */
    private void headerViewClick() {
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        // The group is -1 when the first visible row is neither a group nor a child, so there is
        // nothing to toggle.
        if (groupPosition < 0) {
            return;
        }
        // The adapter's stored status decides the toggle, not the list's own expansion state.
        if (mAdapter.getHeadViewClickStatus(groupPosition) == 1) {
            collapseGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, 1);
        }
        // Scrolls so the toggled group's row becomes the first visible row.
        setSelectedGroup(groupPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches inside the pinned header belong to it; a tap there toggles its group.
        if (mHeaderViewVisible && mHeaderView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // The region stays fixed at the top even while the header is pushed up.
                    // Returning true on down claims the gesture, so the matching up arrives here.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight
                            && x <= mHeaderViewWidth && y <= mHeaderViewHeight) {
                        headerViewClick();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Records the new status before changing the list, so layout callbacks triggered by the
        // change already see it.
        if (mAdapter.getHeadViewClickStatus(groupPosition) == 1) {
            mAdapter.onHeadViewClick(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        } else {
            mAdapter.onHeadViewClick(groupPosition, 1);
            parent.expandGroup(groupPosition);
            // Only an expanding group is scrolled to the top; a collapsing one stays where it is.
            parent.setSelectedGroup(groupPosition);
        }
        // Returning true stops the list's default toggle from running a second time.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it must be measured explicitly here.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView == null) {
            return;
        }
        // The header is first placed at the top; configureHeaderView may then shift it.
        mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        configureHeaderView(ExpandableListView.getPackedPositionGroup(packedPosition),
                ExpandableListView.getPackedPositionChild(packedPosition));
    }

    /**
     * Shows, hides or shifts the pinned header for the given first visible row.
     */
    private void configureHeaderView(int groupPosition, int childPosition) {
        if (mHeaderView == null || mAdapter == null || groupPosition < 0
                || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getTreeHeaderState(groupPosition, childPosition)) {
            case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                // Lays the header out again only when it has moved, so unchanged frames skip a
                // layout pass.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                // The last child of the group is on top: move the header up with it, fading it as
                // it leaves.
                View firstView = getChildAt(0);
                if (firstView == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                // Example: a header 60 high and a first row ending at 45 give y = -15 and alpha =
                // 255 * 45 / 60 = 191. Multiplying before dividing keeps the integer result from
                // dropping to 0.
                int rowBottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                if (rowBottom < headerHeight) {
                    y = rowBottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
                // Moves the header so it spans y to y + height, sliding partly off the top.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the children so it sits on top of the rows it covers.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem is a flat list position and must be converted to a group and child
        // pair.
        long packedPosition = getExpandableListPosition(firstVisibleItem);
        configureHeaderView(ExpandableListView.getPackedPositionGroup(packedPosition),
                ExpandableListView.getPackedPositionChild(packedPosition));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
