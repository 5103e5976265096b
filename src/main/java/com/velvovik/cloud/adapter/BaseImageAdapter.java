/*
 * Base for adapters whose rows load images through an ImageFetcher. Image work pauses while the
 * list is dragged or flung and resumes when the list comes to rest. bindScrollListener must be
 * called before scrolling starts, because the scroll listener uses the fetcher it stores. It
 * replaces any scroll listener the list already had.
 */
package com.velvovik.cloud.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.imageutils.Utils;

/**
 * 包含异步加载图片功能的Adapter基类
 */
public abstract class BaseImageAdapter extends BaseAdapter {
    private ImageFetcher mImageFetcher;

    /**
     * bind ImageFetcher
     * @param listView
     * @param imageFetcher
     */
    protected void bindScrollListener(AbsListView listView,ImageFetcher imageFetcher){
        mImageFetcher = imageFetcher;
        listView.setOnScrollListener(mScrollListener);
    }
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Pausing happens only when Utils.hasHoneycomb is true, but resuming on idle
                    // always happens.
                    if (Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mImageFetcher.setPauseWork(false);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
