/*
 * Shows a SectionAdapter's rows in a ListView, with a copy of the current section's header laid
 * over the top edge. Every scroll step and data change runs updateHeader. It finds the section of
 * the first visible position, reuses or rebuilds the header view for it, hides the overlay when
 * there is none, and slides the overlay up as the next header arrives.
 */
package com.velvovik.library.pinnedlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * ListView for a SectionAdapter whose current section header stays pinned at the top while its
 * rows scroll under it; the next header pushes it up as it arrives.
 */
public class HeaderListView extends FrameLayout {

    private final ListView mListView;
    private final FrameLayout mHeaderContainer;
    private SectionAdapter mAdapter;
    private View mHeaderView;
    /**
     * The section whose header is shown; -1 makes the next updateHeader ask the adapter for a
     * header view again.
     */
    private int mHeaderSection = -1;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rows or section sizes may have changed, so the cached section is dropped and the
            // header is rebuilt for the new first visible position.
            mHeaderSection = -1;
            updateHeader();
        }

        @Override
        public void onInvalidated() {
            mHeaderSection = -1;
            updateHeader();
        }
    };

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setVerticalFadingEdgeEnabled(false);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderContainer = new FrameLayout(context);
        // Added after the list, so the header overlay is drawn above the rows.
        addView(mHeaderContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader();
            }
        });
    }

    public void setAdapter(SectionAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered, so its later changes no longer refresh this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mHeaderSection = -1;
        mListView.setAdapter(adapter);
        // Taps go to the adapter's onItemClick, which maps the flat position to a section and row.
        mListView.setOnItemClickListener(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        updateHeader();
    }

    private void updateHeader() {
        int first = mListView.getFirstVisiblePosition();
        // Nothing is pinned with no adapter, with no rows, or when the first visible position lies
        // past the data, for example just after the data shrank.
        if (mAdapter == null || mAdapter.getCount() == 0 || first >= mAdapter.getCount()) {
            mHeaderContainer.setVisibility(GONE);
            return;
        }
        int section = mAdapter.getSection(first);
        if (!mAdapter.hasSectionHeaderView(section)) {
            mHeaderContainer.setVisibility(GONE);
            return;
        }
        if (section != mHeaderSection) {
            View header = mAdapter.getSectionHeaderView(section, mHeaderView, mHeaderContainer);
            // The container's child is swapped only when the adapter returned a view other than
            // the one it was handed to reuse.
            if (header != mHeaderView) {
                mHeaderContainer.removeAllViews();
                mHeaderContainer.addView(header);
                mHeaderView = header;
            }
            mHeaderSection = section;
        }
        mHeaderContainer.setVisibility(VISIBLE);

        // The next section's header pushes the pinned one up once it reaches its bottom edge.
        float offset = 0;
        int next = first + 1;
        if (next < mAdapter.getCount() && mAdapter.isSectionHeader(next) && mListView.getChildCount() > 1) {
            int nextTop = mListView.getChildAt(1).getTop();
            int headerHeight = mHeaderContainer.getHeight();
            if (headerHeight > 0 && nextTop < headerHeight) {
                // getChildAt(1) is the view of position first + 1. With a 40 px header and that
                // row's top at 25 px, the offset is -15, moving the pinned header up 15 px. Once
                // nextTop reaches 40, the offset is 0 again.
                offset = nextTop - headerHeight;
            }
        }
        mHeaderContainer.setTranslationY(offset);
    }
}
