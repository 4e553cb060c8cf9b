// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), which no
// registry serves. LineChart here draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
