// Stands in for MPAndroidChart's Highlight (PhilJay/MPAndroidChart 2.x, shrunk by ProGuard to
// com.github.mikephil.charting.f.c), which is not served by Maven Central in that form.
package com.github.mikephil.charting.f;

/**
 * Which entry is selected: its x index and data set index.
 */
public class c_2 {

    private final int xIndex;
    private final int dataSetIndex;

    public c_2(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
