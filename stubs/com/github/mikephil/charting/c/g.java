// Stands in for MPAndroidChart's PieData (PhilJay/MPAndroidChart 2.x, shrunk by ProGuard to
// com.github.mikephil.charting.c.g), which is not served by Maven Central in that form.
package com.github.mikephil.charting.c;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie's slice labels (x values) and its data set, plus how values are written on the slices.
 */
public class g {

    private final List<String> xVals;
    private final h dataSet;
    private float valueTextSize = 13f;
    private boolean drawValues = true;

    public g(List<String> xVals, h dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    /**
     * Size of the value text in dp.
     */
    public void a(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    /**
     * Whether values are written on the slices.
     */
    public void a(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public h getDataSet() {
        return dataSet;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawValues() {
        return drawValues;
    }
}
