// Stands in for MPAndroidChart's PieChart (PhilJay/MPAndroidChart 2.x), which Maven Central does
// not serve. A small working version: it draws the slices, hole, description and legend, turns with
// a drag, selects a slice on a tap and animates the slices open.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    private boolean holeColorTransparent;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private String description = "";
    private float descriptionTextSize = 9f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private boolean touchEnabled = true;
    private boolean drawSliceText = true;

    private float phase = 1f;
    private int selectedIndex = -1;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();

    private float centerX;
    private float centerY;
    private float radius;

    private float downX;
    private float downY;
    private float lastTouchAngle;
    private boolean dragging;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
        invalidate();
    }

    /**
     * In percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    /**
     * In percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /**
     * In dp, kept between 6 and 16.
     */
    public void setDescriptionTextSize(float size) {
        descriptionTextSize = Math.max(6f, Math.min(16f, size));
        invalidate();
    }

    /**
     * No centre text can be set on this stand-in, so there is nothing to show or hide.
     */
    public void setDrawCenterText(boolean draw) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean use) {
        usePercentValues = use;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawSliceText(boolean draw) {
        drawSliceText = draw;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        selectedIndex = -1;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Opens the slices from nothing over the longer of the two durations (ms).
     */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // One ValueAnimator drives a single phase here, while MPAndroidChart's animateXY runs
        // separate X and Y animations, each over its own duration.
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static float normalize(float angle) {
        float result = angle % 360f;
        return result < 0 ? result + 360f : result;
    }

    private boolean hasSlices() {
        return data != null && data.getDataSet() != null && data.getDataSet().getValueSum() > 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        textPaint.setTextSize(dp(descriptionTextSize));
        float descriptionHeight = description.length() > 0 ? textPaint.getFontSpacing() : 0f;
        float legendWidth = legendWidth();
        boolean legendRight = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
        float legendHeight = legendRight ? 0f : legendHeight();

        float chartRight = legendRight ? right - legendWidth : right;
        float chartBottom = bottom - Math.max(descriptionHeight, legendHeight);
        float shift = hasSlices() ? data.getDataSet().getSelectionShift() : 0f;
        centerX = (left + chartRight) / 2f;
        centerY = (top + chartBottom) / 2f;
        radius = Math.max(0f, Math.min(chartRight - left, chartBottom - top) / 2f - shift);

        if (hasSlices()) {
            drawSlices(canvas);
            drawHole(canvas);
            drawValues(canvas);
        }
        drawLegend(canvas, legendRight ? chartRight : left, legendRight ? centerY : chartBottom);

        if (description.length() > 0) {
            textPaint.setTextSize(dp(descriptionTextSize));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - textPaint.descent(), textPaint);
        }
    }

    private void drawSlices(Canvas canvas) {
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float sum = dataSet.getValueSum();
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sliceAngle = Math.abs(entries.get(i).getVal()) / sum * 360f * phase;
            float space = Math.min(dataSet.getSliceSpace(), sliceAngle);
            float start = angle + space / 2f;
            float sweep = sliceAngle - space;
            if (sweep > 0f) {
                float cx = centerX;
                float cy = centerY;
                if (i == selectedIndex) {
                    double mid = Math.toRadians(angle + sliceAngle / 2f);
                    cx += (float) Math.cos(mid) * dataSet.getSelectionShift();
                    cy += (float) Math.sin(mid) * dataSet.getSelectionShift();
                }
                path.reset();
                oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                if (holeRadius > 0f && holeColorTransparent) {
                    // A ring segment, so the hole stays see-through.
                    path.arcTo(oval, start, sweep);
                    oval.set(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
                    path.arcTo(oval, start + sweep, -sweep);
                } else {
                    path.moveTo(cx, cy);
                    path.arcTo(oval, start, sweep);
                }
                path.close();
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawPath(path, slicePaint);
            }
            angle += sliceAngle;
        }
    }

    private void drawHole(Canvas canvas) {
        if (!drawHole) {
            return;
        }
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            holePaint.setColor(Color.argb(105, 255, 255, 255));
            float outer = radius * transparentCircleRadiusPercent / 100f;
            float inner = radius * holeRadiusPercent / 100f;
            path.reset();
            path.addCircle(centerX, centerY, outer, Path.Direction.CW);
            path.addCircle(centerX, centerY, inner, Path.Direction.CCW);
            canvas.drawPath(path, holePaint);
        }
        if (holeRadiusPercent > 0f && !holeColorTransparent) {
            holePaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, holePaint);
        }
    }

    private void drawValues(Canvas canvas) {
        if (!data.isDrawValues() && !drawSliceText) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        List<String> xVals = data.getXVals();
        float sum = dataSet.getValueSum();
        float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float labelRadius = (radius + inner) / 2f;
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sliceAngle = Math.abs(entry.getVal()) / sum * 360f * phase;
            double mid = Math.toRadians(angle + sliceAngle / 2f);
            float x = centerX + (float) Math.cos(mid) * labelRadius;
            float y = centerY + (float) Math.sin(mid) * labelRadius;
            if (data.isDrawValues()) {
                String value = usePercentValues
                        ? String.format(Locale.getDefault(), "%.1f %%", Math.abs(entry.getVal()) / sum * 100f)
                        : String.format(Locale.getDefault(), "%.1f", entry.getVal());
                canvas.drawText(value, x, y, textPaint);
                y += textPaint.getFontSpacing();
            }
            if (drawSliceText && entry.getXIndex() >= 0 && entry.getXIndex() < xVals.size()) {
                canvas.drawText(xVals.get(entry.getXIndex()), x, y, textPaint);
            }
            angle += sliceAngle;
        }
    }

    private int legendCount() {
        if (!legend.isEnabled() || data == null || data.getDataSet() == null) {
            return 0;
        }
        return Math.min(data.getXVals().size(), data.getDataSet().getEntries().size());
    }

    private float legendWidth() {
        int count = legendCount();
        if (count == 0) {
            return 0f;
        }
        textPaint.setTextSize(dp(9f));
        float widest = 0f;
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(data.getXVals().get(i)));
        }
        return dp(legend.getXEntrySpace()) + dp(8f) + dp(5f) + widest;
    }

    private float legendHeight() {
        return legendCount() == 0 ? 0f : dp(9f) + dp(8f);
    }

    /**
     * Right of the chart: one entry a line, centred on y. Below it: one line from x.
     */
    private void drawLegend(Canvas canvas, float x, float y) {
        int count = legendCount();
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(dp(9f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8f);
        float formToText = dp(5f);
        float lineHeight = Math.max(formSize, textPaint.getFontSpacing());
        boolean vertical = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
        float posX = x + (vertical ? dp(legend.getXEntrySpace()) : 0f);
        float posY = vertical ? y - (count * lineHeight + (count - 1) * dp(legend.getYEntrySpace())) / 2f : y + dp(4f);
        for (int i = 0; i < count; i++) {
            String label = data.getXVals().get(i);
            slicePaint.setColor(data.getDataSet().getColor(i));
            float formCenterY = posY + lineHeight / 2f;
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(posX + formSize / 2f, formCenterY, formSize / 2f, slicePaint);
            } else {
                canvas.drawRect(posX, formCenterY - formSize / 2f, posX + formSize, formCenterY + formSize / 2f, slicePaint);
            }
            float textY = formCenterY - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(label, posX + formSize + formToText, textY, textPaint);
            if (vertical) {
                posY += lineHeight + dp(legend.getYEntrySpace());
            } else {
                posX += formSize + formToText + textPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
    }

    private float touchAngle(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasSlices()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(downX, downY);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && rotationEnabled) {
                    float angle = touchAngle(event.getX(), event.getY());
                    rotationAngle = normalize(rotationAngle + angle - lastTouchAngle);
                    lastTouchAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A tap on a slice selects it; a tap on the selected slice, the hole or outside clears it.
     */
    private void selectAt(float x, float y) {
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        int index = -1;
        if (distance <= radius && distance >= inner) {
            float angle = normalize(touchAngle(x, y) - rotationAngle);
            PieDataSet dataSet = data.getDataSet();
            List<Entry> entries = dataSet.getEntries();
            float sum = dataSet.getValueSum();
            float end = 0f;
            for (int i = 0; i < entries.size(); i++) {
                end += Math.abs(entries.get(i).getVal()) / sum * 360f;
                if (angle < end) {
                    index = i;
                    break;
                }
            }
        }
        if (index == selectedIndex) {
            index = -1;
        }
        selectedIndex = index;
        invalidate();
        if (listener == null) {
            return;
        }
        if (index < 0) {
            listener.onNothingSelected();
        } else {
            Entry entry = data.getDataSet().getEntries().get(index);
            listener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
        }
    }
}
