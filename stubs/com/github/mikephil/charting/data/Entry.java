// Stands in for MPAndroidChart's Entry (PhilJay/MPAndroidChart 2.x), which Maven Central does not
// serve.
package com.github.mikephil.charting.data;

/**
 * One value of a data set, at an x index.
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /**
     * The x index.
     */
    public int getXIndex() {
        return xIndex;
    }

    /**
     * The value.
     */
    public float getVal() {
        return val;
    }
}
