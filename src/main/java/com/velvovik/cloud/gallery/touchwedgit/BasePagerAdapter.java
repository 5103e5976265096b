package com.velvovik.cloud.gallery.touchwedgit;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;

import java.util.List;

/**
 * Pager over a list of gallery items. Each page is a UrlTouchImageView tagged "iv" plus its
 * position; after every pager update the pages not yet showing their item are bound to it with
 * pageCount as the mode. Reports the page that becomes current and resets the zoom of the page
 * left behind.
 */
public class BasePagerAdapter<T> extends PagerAdapter {

    private static final String PAGE_TAG_PREFIX = "iv";

    protected final Context context;
    protected final List<T> list;
    /**
     * Passed to each page's setData; UrlPagerAdapter stores the gallery mode here.
     */
    protected int pageCount;
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;

    public BasePagerAdapter(Context context, List<T> list, int pageCount) {
        this.context = context;
        this.list = list;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition == position) {
            return;
        }
        // The pager still points at the page being left; its zoom is dropped before the switch.
        if (container instanceof GalleryViewPager && ((GalleryViewPager) container).mCurrentView != null) {
            ((GalleryViewPager) container).mCurrentView.resetScale();
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(mCurrentPosition);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child instanceof UrlTouchImageView) || !(child.getTag() instanceof String)) {
                continue;
            }
            String tag = (String) child.getTag();
            if (!tag.startsWith(PAGE_TAG_PREFIX)) {
                continue;
            }
            int position;
            try {
                position = Integer.parseInt(tag.substring(PAGE_TAG_PREFIX.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (position < 0 || position >= getCount()) {
                continue;
            }
            UrlTouchImageView page = (UrlTouchImageView) child;
            T item = list.get(position);
            if (page.getData() != item) {
                page.setData(item, pageCount);
            }
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }
}
