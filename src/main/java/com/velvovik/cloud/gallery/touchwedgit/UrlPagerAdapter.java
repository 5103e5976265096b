/*
 * Pager adapter that builds a full-size UrlTouchImageView for each page, tags it "iv" plus its
 * position and adds it to the container. It hands the primary page's image view to
 * GalleryViewPager, so touch routing follows the visible image.
 */
package com.velvovik.cloud.gallery.touchwedgit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;

import java.util.ArrayList;

public class UrlPagerAdapter<T> extends BasePagerAdapter<T> {

    private View.OnClickListener mListener;

    public UrlPagerAdapter(Context context, ArrayList<T> list, int pageCount, int currentPosition, View.OnClickListener listener) {
        super(context, list, pageCount);
        this.pageCount = currentPosition;
        this.mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        UrlTouchImageView item = new UrlTouchImageView(this.context, mListener);
        item.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        item.setTag("iv" + position);
        container.addView(item);
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
        // recreates them all.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast means this adapter works only inside a GalleryViewPager.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
    }
}
