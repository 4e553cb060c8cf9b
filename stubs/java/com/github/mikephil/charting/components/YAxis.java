// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), which no
// registry serves. The fields are read by LineChart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    public boolean drawTopYLabelEntry = true;
    /** null: taken from the data. */
    public Float axisMinimum;
    public Float axisMaximum;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        this.drawTopYLabelEntry = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void resetAxisMaximum() {
        this.axisMaximum = null;
    }
}
