package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Drawing board opened from the chat's function grid. The finger draws on a white board; send
 * saves it as a PNG and hands the path to the open DialogMessageActivity, which uploads it into
 * the dialog.
 */
public class DrawingBoardActivity extends BaseActionBarActivity implements View.OnClickListener {

    private DrawingView mDrawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_drawing_board);
        setTitle(R.string.yk_drawing_board_title);

        mDrawingView = new DrawingView(this);
        FrameLayout holder = (FrameLayout) findViewById(R.id.drawing_board_holder_fl);
        holder.addView(mDrawingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.drawing_board_clear_btn).setOnClickListener(this);
        findViewById(R.id.drawing_board_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawing_board_clear_btn:
                mDrawingView.clear();
                break;
            case R.id.drawing_board_send_btn:
                send();
                break;
        }
    }

    private void send() {
        if (mDrawingView.isEmpty()) {
            UtilDialog.showNormalToast(R.string.yk_drawing_board_empty_tip);
            return;
        }
        String path = saveDrawing();
        if (path == null) {
            UtilDialog.showNormalToast(R.string.yk_drawing_board_save_failed);
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // Brings the chat screen below back to the top, where onNewIntent uploads the picture.
        Intent intent = new Intent(this, DialogMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("dialog_message_upload_localpaths", paths);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the board to the temp cache folder; returns the file path, or null on failure.
     */
    private String saveDrawing() {
        File dir = new File(YKUtilOffline.getCacheTempPath());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "drawing_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            mDrawingView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * White board that records finger strokes into a bitmap.
     */
    private static class DrawingView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private boolean mEmpty = true;
        private float mLastX;
        private float mLastY;

        DrawingView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w <= 0 || h <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = bitmap;
            mCanvas = canvas;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(x, y);
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    if (mCanvas != null) {
                        mCanvas.drawPath(mPath, mPaint);
                        mEmpty = false;
                    }
                    mPath.reset();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        void clear() {
            mPath.reset();
            if (mCanvas != null) {
                mCanvas.drawColor(Color.WHITE);
            }
            mEmpty = true;
            invalidate();
        }

        boolean isEmpty() {
            return mEmpty;
        }

        Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
