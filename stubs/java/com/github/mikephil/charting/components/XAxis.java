// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), which no
// registry serves. The fields are read by LineChart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /** null draws the labels above the plot. */
    public XAxisPosition position;
    public boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Keeps the first and last labels inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }
}
