// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which no
// registry serves. LineChart here draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
