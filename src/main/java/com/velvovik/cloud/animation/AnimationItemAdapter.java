/*
 * Base list adapter that keeps at most one row expanded, acting as the ResizeListener for each
 * row's AnimationFrameLayout. It records the expanded row's position and height and collapses the
 * previous row before a new one expands. In getView it re-applies the expanded or collapsed state
 * to rows the ListView reuses. The data methods here default to an empty list.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvovik.cloud.R;
import com.velvovik.library.adapter.HighLightWordAdapter;

public abstract class AnimationItemAdapter extends HighLightWordAdapter
        implements AnimationFrameLayout.ResizeListener{

    protected final ListView listView;

    private boolean isAnimation;

    /**
     * -1 (INIT_POSITION) means no row is expanded. toggleLayout sets it, and it is cleared by
     * closed or when the expanded row is no longer visible.
     */
    private int mPrePosition = -1;

    private int mPreHeight = 0;

    private final static int INIT_POSITION = -1;

    public AnimationItemAdapter(ListView listView) {
        this.listView = listView;
    }

    protected void toggleLayout(AnimationFrameLayout layout, int position){
        if(!isAnimation){
            if(layout.isShow()){
                layout.hide();
            }else{
                layout.show();
                mPrePosition = position;
            }
        }
    }

    @Override
    public void animationEnd() {
        isAnimation = false;
    }

    @Override
    public void animationStart() {
        isAnimation = true;
    }

    @Override
    public void closed() {
        mPrePosition = -1;
        mPreHeight = 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getPreHeight() {
        return mPreHeight;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // When no row is expanded, a null v is returned untouched. Otherwise v must be an inflated row.
        if (mPrePosition == INIT_POSITION && v == null) {
            return v;
        }

        AnimationFrameLayout dropFileItem = (AnimationFrameLayout) v
                .findViewById(R.id.animation_frame_layout);

        if (dropFileItem == null) {
            return v;
        }

        // A reused view that lands on the expanded position reopens without animation at the
        // stored height. Any other row still shown is collapsed silently, without closed, so the
        // recorded position survives.
        if (mPrePosition == position) {
            dropFileItem.show(false);
            return v;
        }

        if (dropFileItem.isShow()) {
            dropFileItem.hide(false,false);
        }
        return v;
    }

    public boolean hasShowed() {
        return mPrePosition != INIT_POSITION;
    }

    public void hidePreShowView(boolean isAnim){
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        // Only visible rows have child views, and ListView children are indexed from the first
        // visible position. For example, position 12 with first visible 10 is child 2.
        if (mPrePosition >= firstVisible && mPrePosition <= lastVisible) {

            int preIndex = mPrePosition - firstVisible;
            View listItemView = listView.getChildAt(preIndex);
            AnimationFrameLayout animationFrameLayout = (AnimationFrameLayout) listItemView
                    .findViewById(R.id.animation_frame_layout);
            if (animationFrameLayout != null) {
                if (animationFrameLayout.isShow()) {
                    animationFrameLayout.hide(isAnim,true);
                }
            }

        } else {
            // An off-screen expanded row is only forgotten here; getView collapses its view if
            // that view is reused.
            mPrePosition = -1;
        }
    }

    @Override
    public void willShow(AnimationFrameLayout view, int toPixelSize) {
        if (mPrePosition != INIT_POSITION) {
            hidePreShowView(true);
        }
        mPreHeight = toPixelSize;
    }
}
