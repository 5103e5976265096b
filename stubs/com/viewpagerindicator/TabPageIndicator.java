// Stands in for com.viewpagerindicator.TabPageIndicator of a modified ViewPagerIndicator build: the
// 2.4.1 release lacks setWithAnimation(boolean) and setUnreadCount(int, int), which the app calls.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * A row of tabs, one per page of the bound ViewPager, each showing the page title and, when the
 * adapter is an {@link IconPagerAdapter}, the page icon above it. Tapping a tab moves the pager;
 * paging marks the matching tab selected. Each tab can carry an unread count badge.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /** Title text used when no title is provided by the adapter. */
    private static final CharSequence EMPTY_TITLE = "";

    private static final int BADGE_COLOR = 0xFFF23C3C;

    private Runnable mTabSelector;

    /**
     * Unlike the released ViewPagerIndicator TabPageIndicator, which also tells a tab-reselected
     * listener when the tapped tab is already selected, this stub only moves the pager, animating
     * as setWithAnimation chose.
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            mViewPager.setCurrentItem(tabView.mIndex, mWithAnimation);
        }
    };

    private final IcsLinearLayout mTabLayout;

    private ViewPager mViewPager;
    private OnPageChangeListener mListener;

    private int mSelectedTabIndex;
    private boolean mWithAnimation = true;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(mTabLayout, new ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
    }

    /**
     * No maximum tab width is worked out here, unlike the released library, which caps each tab at
     * 40% of the width when there are three or more tabs and at half with two; tabs here are sized
     * only by their weight-1 layout params.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth && mTabLayout.getChildCount() > 0) {
            // Bring the selected tab back into view at the new size.
            animateToTab(mSelectedTabIndex);
        }
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        final TabView tabView = new TabView(getContext());
        tabView.mIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.mTitle.setText(text);
        if (iconResId != 0) {
            tabView.mTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }

        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId);
        }
        // The selected tab comes from the pager's current item and the pager is left where it is,
        // while the released library reselects its own stored index, clamped to the page count,
        // and moves the pager to it.
        selectTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item, mWithAnimation);
        selectTab(item);
    }

    private void selectTab(int item) {
        mSelectedTabIndex = item;
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    /**
     * Page changes are passed on to this listener after the indicator has updated its tabs.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Whether tapping a tab smooth-scrolls the pager to its page (the default) or jumps there.
     */
    public void setWithAnimation(boolean withAnimation) {
        mWithAnimation = withAnimation;
    }

    /**
     * Shows count on the badge of the tab at tabIndex; a count of 0 or less hides the badge.
     */
    public void setUnreadCount(int tabIndex, int count) {
        TabView tabView = (TabView) mTabLayout.getChildAt(tabIndex);
        if (count > 0) {
            tabView.mBadge.setText(String.valueOf(count));
            tabView.mBadge.setVisibility(View.VISIBLE);
        } else {
            tabView.mBadge.setVisibility(View.GONE);
        }
    }

    /**
     * One tab: the styled title (with its icon) filling the cell, and the badge over the top
     * right of the icon. The title takes its pressed/selected/focused state from the cell.
     */
    private class TabView extends FrameLayout {
        private int mIndex;
        private final TextView mTitle;
        private final TextView mBadge;

        public TabView(Context context) {
            super(context);

            mTitle = new TextView(context, null, R.attr.vpiTabPageIndicatorStyle);
            mTitle.setDuplicateParentStateEnabled(true);
            addView(mTitle, new LayoutParams(MATCH_PARENT, MATCH_PARENT));

            final int minSize = dp(16);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setColor(BADGE_COLOR);
            badgeBackground.setCornerRadius(minSize / 2f);

            mBadge = new TextView(context);
            mBadge.setBackground(badgeBackground);
            mBadge.setTextColor(Color.WHITE);
            mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mBadge.setGravity(Gravity.CENTER);
            mBadge.setSingleLine(true);
            mBadge.setMinWidth(minSize);
            mBadge.setMinHeight(minSize);
            mBadge.setPadding(dp(4), 0, dp(4), 0);
            mBadge.setVisibility(View.GONE);
            LayoutParams badgeParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = dp(18);
            badgeParams.topMargin = dp(4);
            addView(mBadge, badgeParams);
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }
    }
}
