/*
 * Draws the image as ImageView does, then, inside an offscreen layer, keeps it only where an alpha
 * mask drawn from the background drawable is opaque. The mask is built lazily in onDraw at the
 * view's size and cached until the size or the background changes. With no background, or a zero
 * size, drawing falls back to plain ImageView.
 */
package com.velvovik.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its picture to the shape of its background drawable, so a chat image
 * takes the outline of the message bubble set as background in the layout.
 */
public class MaskedImageView extends ImageView {

    /**
     * Filtering and anti-aliasing smooth the mask edges when it is composited.
     */
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mMask;

    public MaskedImageView(Context context) {
        super(context);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // DST_IN keeps what is already drawn (the image), scaled by the mask's alpha, so
        // transparent parts of the background cut the image away.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // The cached mask was drawn from the old drawable, so it is cleared and rebuilt on the
        // next draw.
        mMask = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable background = getBackground();
        int width = getWidth();
        int height = getHeight();
        if (background == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        if (mMask == null) {
            // ALPHA_8 stores only alpha, which is all DST_IN reads from the mask.
            mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas maskCanvas = new Canvas(mMask);
            background.setBounds(0, 0, width, height);
            background.draw(maskCanvas);
        }
        // The separate layer confines DST_IN to the image, so whatever lies beneath, including the
        // background View.draw already painted, is not erased.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Applied after super.onDraw, so the mask cuts the image that was just drawn into the
        // layer.
        canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
        // Restoring composites the masked layer back onto the view's canvas.
        canvas.restoreToCount(saveCount);
    }
}
