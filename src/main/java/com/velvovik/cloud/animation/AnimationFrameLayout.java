/*
 * Expands a list row downward by a fixed drop-down height to reveal a control area, and collapses
 * it back. show and hide work out target heights from the current height. They then either run a
 * ResizeAnimation or set the sizes at once. The shared animation listener tracks isAnimating and
 * restores wrap-content heights after a collapse. A ResizeListener is told before an expansion,
 * when an animation starts and ends, and on close, and it supplies the height for a non-animated
 * re-expansion.
 */
package com.velvovik.cloud.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;

public class AnimationFrameLayout extends FrameLayout {

    private final static String TAG = "AnimationFrameLayout";

    /**
     * True from the animation's start callback to its end callback. While it is true, show and
     * hide only update isShow and skip any resizing.
     */
    private boolean isAnimating = false;

    /**
     * Extra height in pixels, added when expanding and removed when collapsing. initData reads it
     * from a dimension resource.
     */
    private int mDropDownOffsetSize;

    private boolean isShow = false;

    private ResizeListener mListener;

    public AnimationFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public AnimationFrameLayout(Context context) {
        super(context);
        initData();
    }
    
    private void resetView(){
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        
        View fileItemRl = findViewById(R.id.file_item_rl);
        if(fileItemRl!=null){
            FrameLayout.LayoutParams fileParams = (FrameLayout.LayoutParams) fileItemRl.getLayoutParams();
            fileParams.height =  LayoutParams.WRAP_CONTENT;
            fileItemRl.setLayoutParams(fileParams);
        }
        
        requestLayout();
    }
    
    public void hide() {
        hide(true, true);
    }

    /**
     * isAnim chooses an animated shrink or an immediate reset. isClosed decides whether the
     * listener's closed() runs, which lets the adapter collapse a reused row without clearing its
     * recorded position.
     */
    public void hide(boolean isAnim , boolean isClosed) {
        // isShow is cleared before the isAnimating check, so a hide during an animation still
        // records the collapsed state, and onAnimationEnd then resets the view.
        isShow = false;
        if (isAnimating) {
            return;
        }
        int startHeight = getHeight();
        int toHeight = startHeight - mDropDownOffsetSize;
        if(isAnim){
            startAnimation(startHeight,toHeight);
        }else{
            resetView();
        }
        if (mListener != null && isClosed) {
            mListener.closed();
        }
        
        setControlMarginTop(0);

        View dropdownBtn = findViewById(R.id.file_item_dropdown_btn);
        dropdownBtn.setSelected(false);
    }

    public void initData() {
        setId(R.id.animation_frame_layout);
        mDropDownOffsetSize = getResources().getDimensionPixelSize(
                R.dimen.drop_down_list_item_size);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setControlMarginTop(int margin) {
        View control = findViewById(R.id.file_item_drop_control);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) control
                .getLayoutParams();
        params.setMargins(0, margin, 0,0);
    }

    public void setListener(ResizeListener listener) {
        mListener = listener;
    }
    public void show() {
        show(true);
    }
    /**
     * Without animation, the height comes from the listener's getPreHeight, which is the height
     * recorded by willShow for the last expansion, so a re-bound row reopens at the same size.
     */
    public void show(boolean isAnim) {
        if (isShow) {
            return;
        }

        isShow = true;
        if (isAnimating) {
            return;
        }

        int startHeight = getHeight();
        // Example: a 200 px row with a 100 px drop-down size expands to 300 px, and willShow
        // receives 300 before the animation starts.
        int toHeight = startHeight + mDropDownOffsetSize;
        if (isAnim) {
            if (mListener != null) {
                mListener.willShow(this,toHeight);
            }
            startAnimation(startHeight, toHeight);
        }else{
            toHeight = mListener.getPreHeight();
            startHeight = toHeight - mDropDownOffsetSize;
            
            getLayoutParams().height = toHeight;
            requestLayout();
        }

        // the drop control sits right below the collapsed item
        setControlMarginTop(startHeight);

        View fileItemRl = findViewById(R.id.file_item_rl);
        if (fileItemRl != null) {
            // Pins the inner row at its collapsed height, so the added space below it is left for
            // the drop control.
            fileItemRl.getLayoutParams().height = startHeight;
        }

        View dropdownBtn = findViewById(R.id.file_item_dropdown_btn);
        dropdownBtn.setSelected(true);
    }

    public void startAnimation(int pixHeight, int scaleHeight) {
        ResizeAnimation animation = new ResizeAnimation(AnimationFrameLayout.this, getWidth() , pixHeight, 
                getWidth() , scaleHeight);
        animation.setAnimationListener(mAnimationListener);
        startAnimation(animation);
    }

    /**
     * When an animation ends and isShow is false, the row is reset to wrap content. This also
     * covers a hide requested while an expansion was still running.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimating = false;
            if (!isShow) {
                resetView();
            }
            mListener.animationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
            mListener.animationStart();
        }

    };

    public static interface ResizeListener {

        public void closed();

        /**
         * 展开动画开始前回调，toPixelSize 为展开后的高度。
         */
        public void willShow(AnimationFrameLayout view , int toPixelSize);

        public void animationStart();

        public void animationEnd();
        
        public int getPreHeight();
    }
}
