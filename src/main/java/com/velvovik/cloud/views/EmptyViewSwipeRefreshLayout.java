/*
 * Swipe-refresh layout that decides whether a pull may start by checking whichever of a list or an
 * empty view is visible inside its content child.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout {
    public EmptyViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true, which blocks the refresh, when the visible view can still scroll up. It
     * returns false when there is no content child.
     */
    @Override
    public boolean canChildScrollUp() {
        ViewGroup listView = null;

        // The refresh indicator is an ImageView; the content is the last other child
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view instanceof ImageView) {
                continue;
            }

            // Each non-ImageView child must be a ViewGroup, and when there are several, the last
            // one wins.
            listView = (ViewGroup) view;
        }

        if (listView == null) {
            return false;
        }

        // The content group needs at least two children: index 1 is treated as the empty view, and
        // index 0 is used when that view is GONE.
        View emptyView = listView.getChildAt(1);

        if (emptyView.getVisibility() == View.GONE) {
            emptyView = listView.getChildAt(0);
        }

        return ViewCompat.canScrollVertically(emptyView, -1);
    }
}
