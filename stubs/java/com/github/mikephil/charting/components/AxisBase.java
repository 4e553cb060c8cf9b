// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), which no
// registry serves: what both axes have. The fields are read by LineChart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public int gridColor = Color.GRAY;
    /** In dp. */
    public float gridLineWidth = 1f;
    public int labelCount = 6;
    /** null for the chart's own number format. */
    public ValueFormatter valueFormatter;

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setGridLineWidth(float gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    /** The labels are always spread evenly from the lowest to the highest value, so force changes nothing here. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
