// Stands in for MPAndroidChart's PieDataSet (PhilJay/MPAndroidChart 2.x), which Maven Central does
// not serve.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie with their colours, the gap between slices and how far a selected slice
 * moves out.
 */
public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private float sliceSpace;
    private int[] colors = new int[]{0xFF8CEAFF};
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    /**
     * Gap between slices in degrees.
     */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = Math.max(0f, Math.min(45f, sliceSpace));
    }

    /**
     * Colours used in turn for the slices.
     */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    /**
     * Distance in pixels a selected slice moves out from the centre.
     */
    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public float getValueSum() {
        float sum = 0f;
        for (Entry entry : entries) {
            sum += Math.abs(entry.getVal());
        }
        return sum;
    }
}
