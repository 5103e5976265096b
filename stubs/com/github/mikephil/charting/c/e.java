// Stands in for MPAndroidChart's Entry (PhilJay/MPAndroidChart 2.x, as shrunk by ProGuard to
// com.github.mikephil.charting.c.e), which is not served by Maven Central in that form.
package com.github.mikephil.charting.c;

/**
 * One value of a data set, at an x index.
 */
public class e {

    private final float val;
    private final int xIndex;

    public e(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /**
     * The x index.
     */
    public int a() {
        return xIndex;
    }

    /**
     * The value.
     */
    public float b() {
        return val;
    }
}
