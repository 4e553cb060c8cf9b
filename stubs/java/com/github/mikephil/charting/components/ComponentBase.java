// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components), which no
// registry serves: what every chart part has. The fields are read by LineChart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    public boolean enabled = true;
    public int textColor = Color.BLACK;
    /** Space between the labels and the plot area, in dp. */
    public float xOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}
