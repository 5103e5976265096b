/*
 * Covers the screen with repeated watermark text tilted by DEGREES. The Activity-context
 * constructor measures the display and the widest line of the text, works out how many tilted
 * columns fit, repeats the text, and then calls generateView. generateView adds one full-size
 * RotateTextView per column. Each column shifts itself sideways by its own offset when drawing,
 * using sizes the outer constructor stored, so those fields must be set before generateView runs.
 */
package com.velvovik.library.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.library.R;

/**
 * 水印显示View
 */
public class WaterMarkView extends RelativeLayout {

	private final static int DEGREES = -15;
	private final static double COS_DEGREE_WORD = Math.abs(Math.cos(Math.abs(DEGREES) * Math.PI / 180));// 角度计算使用
	/**
	 * cos 75° ≈ 0.259 (equal to sin 15°), against cos 15° ≈ 0.966 above; the two give the
	 * horizontal reach of the tilted screen height and of a tilted word.
	 */
	private final static double COS_DEGREE_SCREEN = Math.abs(Math.cos((90 - Math.abs(DEGREES)) * Math.PI / 180));// 角度计算使用
	/**
	 * Pixels added to the measured text width, which leaves a gap between neighbouring columns.
	 */
	private final static int MARGIN = 180;
	/**
	 * Number of doublings applied to the text, so it ends up 2^10 = 1024 copies long.
	 */
	private final static int ROW = 10;

	private int mWordWidth;
	private int mTotalWidth;
	private int mTotalHeight;
	private double mScreenShadowLength;
	private double mWordShadowLength;
	private double mRotatedWordStringWidth;
	private int mColumn;

	Context context;
	String text;

	public WaterMarkView(Context context, String text) {
		super(context);
		this.text = text;
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mTotalWidth = dm.widthPixels;
		// The usable height leaves out the title_bar_height dimension.
		mTotalHeight = dm.heightPixels - context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);

		TextView tempTextView = new TextView(context);
		Rect bounds = new Rect();
		Paint paint = tempTextView.getPaint();

		// For multi-line text the column width is that of the widest single line, because the
		// lines stack vertically.
		if (this.text.contains("\n")) {
			String[] strs = this.text.split("\\n");
			for (int i = 0; i < strs.length; i++) {
				paint.getTextBounds(strs[i], 0, strs[i].length(), bounds);
				int width = bounds.width();
				if (width > mWordWidth) {
					mWordWidth = width;
				}
			}

		} else {
			paint.getTextBounds(this.text, 0, this.text.length(), bounds);
			mWordWidth = bounds.width();
		}

		mWordWidth += MARGIN;

		mScreenShadowLength = mWordWidth * COS_DEGREE_WORD;
		mWordShadowLength = mTotalHeight * COS_DEGREE_SCREEN;
		mRotatedWordStringWidth = mScreenShadowLength + mWordShadowLength;
		// Example: a 1080 px screen and 200 px text give mWordWidth 380; 1080 / 0.966 = 1118, and
		// 1118 / 380 = 2, plus one gives 3 columns, with the extra one covering the remainder.
		mColumn = ((int) (mTotalWidth / COS_DEGREE_WORD)) / mWordWidth + 1;

		// The copies are joined with nothing between them, and the TextView wraps the long string
		// into enough lines to fill the tilted height.
		for (int i = 0; i < ROW; i++) {
			this.text += this.text;
		}

		generateView();
	}

	/**
	 * The XML constructors skip the measuring and generateView, so a view inflated from a layout
	 * stays empty, with text null.
	 */
	public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void generateView() {
		removeAllViews();

		for (int i = 0; i < mColumn; i++) {

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// Every column is MATCH_PARENT in this RelativeLayout, so all columns overlap exactly
			// and only mOffset sets them apart.
			RotateTextView mTextView = new RotateTextView(context, i);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			mTextView.setTextColor(context.getResources().getColor(R.color.gk_water_mark_color));
			mTextView.setLayoutParams(layoutParams);
			mTextView.setText(text);
			mTextView.setLineSpacing(0, 1);
			addView(mTextView);
		}
	}

	class RotateTextView extends TextView {
		private float mOffset;

		public RotateTextView(Context context, int i) {
			super(context);
			// Example, with a 1800 px height and the sizes above: mRotatedWordStringWidth = 367 +
			// 466 = 833; column 0 gets 0 − (1080 − 833)/2 − 466/2 ≈ −356.5, and each later column
			// moves 367 px further right.
			mOffset = (float) (i * mWordWidth * COS_DEGREE_WORD - (mTotalWidth - mRotatedWordStringWidth) / 2.0
					- mTotalHeight * COS_DEGREE_SCREEN / 2.0);
		}

		public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public RotateTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// save and restore keep the translate and rotate from carrying over to later drawing
			// on the same canvas.
			canvas.save();
			canvas.translate(mOffset, getExtendedPaddingTop());
			// Rotates about the view's centre, after the horizontal shift, so every column tilts
			// the same way in place.
			canvas.rotate(DEGREES, getWidth() / 2.0f, getHeight() / 2.0f);
			super.onDraw(canvas);
			canvas.restore();
		}
	}
}
