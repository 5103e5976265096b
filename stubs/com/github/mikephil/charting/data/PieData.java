// Stands in for MPAndroidChart's PieData (PhilJay/MPAndroidChart 2.x), which Maven Central does not
// serve.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie's slice labels (x values) and its data set, plus how values are written on the slices.
 */
public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;
    private boolean drawValues = true;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    /**
     * Size of the value text in dp.
     */
    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    /**
     * Whether values are written on the slices.
     */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawValues() {
        return drawValues;
    }
}
