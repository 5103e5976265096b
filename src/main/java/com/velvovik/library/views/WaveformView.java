/*
 * Draws audio sample buffers as line waveforms, keeping the last six drawings visible and fading.
 * setSamples stores the array, works out its length in milliseconds, and turns it into line
 * segments sized to the view's current width. The segment arrays go into a short history list that
 * onDraw paints oldest first, with rising alpha. onSizeChanged sets the width and centre line that
 * fillPoints reads and empties the history, so samples set before layout produce no points.
 */
package com.velvovik.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvovik.library.R;

import java.util.LinkedList;

public class WaveformView extends View {
	private short mSamples[];
	private int mAudioLength;
	private int mSampleRate;
	private int mChannels;
	private int mMarkerPosition;

	private Paint mStrokePaint;

	private float centerY;

	private Rect drawRect;

	private LinkedList<float[]> mHistoricalData;
	private int brightness;
	/**
	 * 255 / 7 = 36, so six history entries are drawn at alpha 36, 72, … 216 and never reach full
	 * 255.
	 */
	private int colorDelta = 255 / (HISTORY_SIZE + 1);

	public static int calculateAudioLength(int sampleLength, int samplerate, int channels) {
		// Result in milliseconds, using integer maths: 88200 samples, 2 channels and 44100 Hz give
		// 44100 frames, which is 1000 ms; frames × 1000 must fit in an int.
		return sampleLength / channels * 1000 / samplerate;
	}

	/**
	 * Returns without change when there are no samples or the rate or channel count is zero, which
	 * avoids a division by zero.
	 */
	private void calculateAudioLength() {
		if (mSamples == null)
			return;

		if (mSampleRate == 0)
			return;

		if (mChannels == 0)
			return;

		mAudioLength = calculateAudioLength(mSamples.length, mSampleRate, mChannels);
	}

	private int mMode;

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
	}

	public WaveformView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public WaveformView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		mMode = 1;

		int strokeColor = getResources().getColor(R.color.audio_color);

		mStrokePaint = new Paint();
		mStrokePaint.setColor(strokeColor);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setAntiAlias(true);

	}

	public short[] getSamples() {
		return mSamples;
	}

	public void setSamples(short[] samples) {
		mSamples = samples;
		calculateAudioLength();
		onSamplesChanged();
	}

	private static final int HISTORY_SIZE = 6;

	private void onSamplesChanged() {
		if (mHistoricalData == null) {
			mHistoricalData = new LinkedList<float[]>();
		}

		// Works on a copy and swaps the reference at the end, so this method never changes the
		// list that onDraw may be iterating.
		final LinkedList<float[]> historicalData = new LinkedList<float[]>(mHistoricalData);

		float[] pointsBuffer = null;
		// When the history is full, the oldest array is reused instead of allocating a new one;
		// onSizeChanged clears the history, so a reused array was sized for the current width.
		if (historicalData.size() == HISTORY_SIZE) {
			pointsBuffer = historicalData.removeFirst();
		}

		if (pointsBuffer == null) {
			// Four floats per segment; before layout the width is 0 and the buffer is empty.
			pointsBuffer = new float[width * 4];
		}

		fillPoints(mSamples, pointsBuffer);

		historicalData.addLast(pointsBuffer);

		mHistoricalData = historicalData;
		postInvalidate();
	}

	private int width;
	private int height;

	private float xStep;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		xStep = width / (mAudioLength * 1f);
		centerY = height / 2f;

		drawRect = new Rect(0, 0, width, height);

		if (mHistoricalData != null)
			mHistoricalData.clear();
	}

	void fillPoints(short[] samples, float[] pointsBuffer) {
		float lastX = -1;
		float lastY = -1;

		int c = 0;

		for (int x = 0; x < width; x++) {
			// Each pixel column takes one sample by proportional index, e.g. width 400, 1600
			// samples and x = 100 give index 400; x = 0 reads samples[0], so the array must be
			// non-empty whenever width is positive.
			float position = 1.0f * x / width * samples.length;
			short sample = samples[(int) position];

			float currentX = x;
			// A full-scale 32767 maps to the top edge, 0 to the centre line, and negative samples
			// fall below it.
			float currentY = centerY - sample / 32767f * centerY;

			// The first column only sets the start point; each later column adds a segment from
			// the previous point, giving width − 1 segments.
			if (lastX != -1) {
				pointsBuffer[c++] = lastX;
				pointsBuffer[c++] = lastY;
				pointsBuffer[c++] = currentX;
				pointsBuffer[c++] = currentY;
			}
			lastX = currentX;
			lastY = currentY;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mHistoricalData == null)
			return;

		LinkedList<float[]> data = mHistoricalData;
		brightness = colorDelta;
		// addLast puts the newest buffer at the end, so it is drawn last, on top and brightest.
		for (float[] d : data) {
			mStrokePaint.setAlpha(brightness);

			canvas.drawLines(d, mStrokePaint);

			brightness += colorDelta;
		}
	}

}
