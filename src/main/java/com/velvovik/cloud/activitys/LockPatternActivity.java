package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Pattern lock on a 3x3 grid. ACTION_CREATE_PATTERN asks for a new pattern twice and stores its
 * hash; ACTION_COMPARE_PATTERN checks a drawn pattern against the stored hash, and five wrong
 * tries in a row log the user out, as the number lock does.
 */
public class LockPatternActivity extends BaseActionBarActivity {

    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";

    private static final int MAX_ERROR_COUNT = 5;
    private static final int MIN_PATTERN_SIZE = 4;

    private TextView mTip_tv;
    private PatternView mPatternView;
    private boolean isCreate;
    private boolean isLockScreen;
    private String mFirstPattern;
    private int mErrorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        isCreate = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        // Started from the app-resume lock, the screen must not be left with back or swipe.
        isLockScreen = getIntent().getBooleanExtra(Constants.LOCK_PATTERN_NO_TITLE, false);
        if (isLockScreen) {
            getSupportActionBar().hide();
            setSwipeBackEnable(false);
        } else {
            setTitle(R.string.lock_mode_pattern_title);
        }
        mErrorCount = YKConfig.getErrorCount(this);

        mTip_tv = (TextView) findViewById(R.id.lock_pattern_tip_tv);
        mTip_tv.setText(isCreate ? R.string.lock_pattern_draw_new : R.string.lock_pattern_draw_unlock);
        mPatternView = new PatternView(this);
        ((FrameLayout) findViewById(R.id.lock_pattern_view_fl)).addView(mPatternView);
    }

    private void onPatternDrawn(String pattern) {
        mPatternView.clear();
        if (isCreate) {
            createPattern(pattern);
        } else {
            comparePattern(pattern);
        }
    }

    private void createPattern(String pattern) {
        if (mFirstPattern == null) {
            if (pattern.length() < MIN_PATTERN_SIZE) {
                mTip_tv.setText(R.string.lock_pattern_too_short);
                return;
            }
            mFirstPattern = pattern;
            mTip_tv.setText(R.string.lock_pattern_confirm);
        } else if (!mFirstPattern.equals(pattern)) {
            mFirstPattern = null;
            mTip_tv.setText(R.string.lock_pattern_draw_new);
            UtilDialog.showTopToast(this, getString(R.string.tip_passwords_different));
        } else {
            // The pattern replaces the number lock, so the number password is cleared.
            YKConfig.saveSettingPatternLockPwd(this, Util.convert2MD532(pattern));
            YKConfig.saveSettingPasswordLockPwd(this, "");
            YKConfig.saveSettingPasswordLockPattern(this, true);
            YKConfig.saveCurrentLockStatus(this, false);
            YKConfig.saveScreenLock(this, true);
            YKConfig.saveErrorCount(this, 0);
            UtilDialog.showNormalToast(R.string.tip_set_successful);
            Intent intent = new Intent(this, LockHandleActivity.class);
            intent.putExtra(Constants.LOCK_MODE, Constants.LOCK_MODE_PATTERN);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void comparePattern(String pattern) {
        if (!YKConfig.getSettingPatternLockPwd(this).equals(Util.convert2MD532(pattern))) {
            mErrorCount++;
            if (mErrorCount < MAX_ERROR_COUNT) {
                UtilDialog.showTopToast(this, String.format(getString(R.string.format_incorrect_password),
                        (MAX_ERROR_COUNT - mErrorCount) + ""));
                YKConfig.saveErrorCount(this, mErrorCount);
            } else {
                YKUtil.logOut(this, true);
                finish();
            }
            return;
        }
        YKConfig.saveErrorCount(this, 0);
        YKConfig.saveCurrentLockStatus(this, false);
        if (getIntent().getBooleanExtra(Constants.LOCK_HANDLE_CLOSE, false)) {
            YKConfig.saveSettingPatternLockPwd(this, "");
            YKConfig.saveSettingPasswordLockPattern(this, false);
            Intent intent = new Intent(this, UserSecurityActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.SCREEN_PSW_SHUT_DOWN, true);
            startActivity(intent);
        } else if (getIntent().getBooleanExtra(Constants.LOCK_HANDLE_PATTERN_TO_NUMBER, false)) {
            Intent intent = new Intent(this, LockNumberActivity.class);
            intent.putExtra(Constants.STATUS_NUMBER_PWD, LockNumberActivity.STATUS_CHANGE_PATTERN_TO_NUMBER);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isLockScreen) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isLockScreen) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nine dots; a touch run through them gives the visited cells as a string of indexes 0-8.
     */
    private class PatternView extends View {
        private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ArrayList<Integer> mCells = new ArrayList<>();
        private float mTouchX;
        private float mTouchY;

        PatternView(Context context) {
            super(context);
            int color = getResources().getColor(R.color.theme_main_color);
            mDotPaint.setColor(color);
            mLinePaint.setColor(color);
            mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
            mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        private float cellSize() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int cell) {
            return (getWidth() - cellSize() * 3) / 2 + cellSize() * (cell % 3 + 0.5f);
        }

        private float centerY(int cell) {
            return (getHeight() - cellSize() * 3) / 2 + cellSize() * (cell / 3 + 0.5f);
        }

        void clear() {
            mCells.clear();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = cellSize() / 10;
            for (int i = 0; i < 9; i++) {
                canvas.drawCircle(centerX(i), centerY(i), mCells.contains(i) ? radius * 2 : radius, mDotPaint);
            }
            for (int i = 1; i < mCells.size(); i++) {
                canvas.drawLine(centerX(mCells.get(i - 1)), centerY(mCells.get(i - 1)),
                        centerX(mCells.get(i)), centerY(mCells.get(i)), mLinePaint);
            }
            if (!mCells.isEmpty()) {
                int last = mCells.get(mCells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mTouchX = event.getX();
            mTouchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new run starts empty, then picks up the dot under the finger like a move.
                    mCells.clear();
                case MotionEvent.ACTION_MOVE:
                    float hitRadius = cellSize() / 3;
                    for (int i = 0; i < 9; i++) {
                        if (!mCells.contains(i) && Math.abs(centerX(i) - mTouchX) < hitRadius
                                && Math.abs(centerY(i) - mTouchY) < hitRadius) {
                            mCells.add(i);
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mCells.isEmpty()) {
                        return true;
                    }
                    StringBuilder pattern = new StringBuilder();
                    for (int cell : mCells) {
                        pattern.append(cell);
                    }
                    onPatternDrawn(pattern.toString());
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    clear();
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
