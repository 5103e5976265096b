// Stands in for MPAndroidChart's Legend (PhilJay/MPAndroidChart 2.x, shrunk by ProGuard to
// com.github.mikephil.charting.b.c with its enums LegendPosition and LegendForm), which is not
// served by Maven Central in that form.
package com.github.mikephil.charting.b;

/**
 * Where the chart's legend goes, the shape of its colour marks and the spacing of its entries.
 */
public class c_2 {

    /**
     * Legend position.
     */
    public enum c_3 {
        BELOW_CHART_LEFT, RIGHT_OF_CHART_CENTER
    }

    /**
     * Shape of the colour mark in front of each label.
     */
    public enum b_2 {
        SQUARE, CIRCLE
    }

    private boolean enabled = true;
    private c_3 position = c_3.BELOW_CHART_LEFT;
    private b_2 form = b_2.SQUARE;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(c_3 position) {
        this.position = position;
    }

    public void a(b_2 form) {
        this.form = form;
    }

    /**
     * Horizontal space between entries, in dp.
     */
    public void a(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    /**
     * Vertical space between entries, in dp.
     */
    public void b(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public c_3 getPosition() {
        return position;
    }

    public b_2 getForm() {
        return form;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
