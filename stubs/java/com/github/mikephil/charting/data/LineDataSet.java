// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), which no registry
// serves: the points of one line and how LineChart draws them. The fields are read by LineChart.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public enum Mode { HORIZONTAL_BEZIER }

    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    /** In dp. */
    public float lineWidth = 1f;
    public boolean drawValues = true;
    public boolean drawCircles = true;
    public boolean drawFilled;
    /** null draws straight segments. */
    public Mode mode;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Highlights follow touches; LineChart takes none, so there is nothing to draw. */
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }
}
