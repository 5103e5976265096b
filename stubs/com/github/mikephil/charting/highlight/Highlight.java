// Stands in for MPAndroidChart's Highlight (PhilJay/MPAndroidChart 2.x), which Maven Central does
// not serve.
package com.github.mikephil.charting.highlight;

/**
 * Which entry is selected: its x index and data set index.
 */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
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
