package com.velvovik.cloud.gallery.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user pinch or double-tap to zoom and drag
 * the zoomed image. It reports whether the image is at its left or right edge, so a GalleryViewPager
 * can decide when a swipe should turn the page. A single tap performs a click.
 */
public class TouchImageView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    /**
     * Slack in pixels when deciding that the image touches an edge.
     */
    private static final float SIDE_SLACK = 1f;

    /**
     * True when the image's left edge is at or inside the view's left edge.
     */
    public boolean onLeftSide = true;
    /**
     * True when the image's right edge is at or inside the view's right edge.
     */
    public boolean onRightSide = true;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    private int mode = NONE;
    /**
     * Zoom relative to the fitted image; 1 means fitted.
     */
    private float saveScale = MIN_SCALE;
    private float viewWidth;
    private float viewHeight;
    private float origWidth;
    private float origHeight;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Paging is free only while the image is at its fitted size and no gesture is running.
     */
    public boolean pagerCanScroll() {
        return mode == NONE && saveScale == MIN_SCALE;
    }

    /**
     * Back to the fitted, centred image.
     */
    public void resetScale() {
        mode = NONE;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    private void fitImage() {
        saveScale = MIN_SCALE;
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            onLeftSide = true;
            onRightSide = true;
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        origWidth = drawableWidth * scale;
        origHeight = drawableHeight * scale;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(mMatrix);
        checkSiding();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(x, y);
                mode = saveScale > MIN_SCALE ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = getFixDragTrans(x - mLast.x, viewWidth, origWidth * saveScale);
                    float dy = getFixDragTrans(y - mLast.y, viewHeight, origHeight * saveScale);
                    mMatrix.postTranslate(dx, dy);
                    fixTrans();
                    mLast.set(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(remaining), event.getY(remaining));
                mode = saveScale > MIN_SCALE ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        setImageMatrix(mMatrix);
        checkSiding();
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float origScale = saveScale;
        saveScale *= factor;
        if (saveScale > MAX_SCALE) {
            saveScale = MAX_SCALE;
            factor = MAX_SCALE / origScale;
        } else if (saveScale < MIN_SCALE) {
            saveScale = MIN_SCALE;
            factor = MIN_SCALE / origScale;
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTrans();
    }

    /**
     * Keeps the image inside the view; a side smaller than the view is centred.
     */
    private void fixTrans() {
        mMatrix.getValues(mValues);
        float fixX = getFixTrans(mValues[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = getFixTrans(mValues[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            mMatrix.postTranslate(fixX, fixY);
        }
    }

    private float getFixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        float minTrans = viewSize - contentSize;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }

    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    private void checkSiding() {
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float scaledWidth = origWidth * saveScale;
        onLeftSide = transX >= -SIDE_SLACK;
        onRightSide = transX + scaledWidth <= viewWidth + SIDE_SLACK;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Zoomed in goes back to the fitted size; fitted zooms in around the tap.
            if (saveScale > MIN_SCALE) {
                zoomBy(MIN_SCALE / saveScale, viewWidth / 2, viewHeight / 2);
            } else {
                zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            }
            setImageMatrix(mMatrix);
            checkSiding();
            return true;
        }
    }
}
