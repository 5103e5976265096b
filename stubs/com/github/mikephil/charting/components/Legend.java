// Stands in for MPAndroidChart's Legend (PhilJay/MPAndroidChart 2.x, with its enums LegendPosition
// and LegendForm), which Maven Central does not serve.
package com.github.mikephil.charting.components;

/**
 * Where the chart's legend goes, the shape of its colour marks and the spacing of its entries.
 */
public class Legend {

    /**
     * Legend position.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, RIGHT_OF_CHART_CENTER
    }

    /**
     * Shape of the colour mark in front of each label.
     */
    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private boolean enabled = true;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /**
     * Horizontal space between entries, in dp.
     */
    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    /**
     * Vertical space between entries, in dp.
     */
    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
