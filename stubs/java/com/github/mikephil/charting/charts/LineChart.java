// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), which no registry
// serves: a View that keeps the data it is given and draws it as a simple line chart (the Y axes
// with grid lines and labels, the X axis labels from its formatter, and each data set's line).
// It takes no touch; legend, description and highlights are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws everything again on each frame: onDraw finds the bounds of all data, fits the plot
 * rectangle between the axis labels, then runs drawYAxis once for each side and drawDataSet once
 * for each data set, all sharing one Paint and one Path.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.GRAY;
    /**
     * On by default here, while MPAndroidChart's line chart leaves the grid background off until
     * it is switched on.
     */
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    // The chart takes no touch, so it can be neither dragged nor zoomed: these change nothing.
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.dataSets) {
                for (Entry e : set.entries) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (xMin > xMax) {
            if (!TextUtils.isEmpty(noDataText)) {
                paint.setColor(noDataTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        if (xMax == xMin) {
            xMax = xMin + 1;
        }
        // The lowest point sits right on the bottom edge, while MPAndroidChart's YAxis by default
        // also leaves 10% room below the data.
        float lo = axisLeft.axisMinimum != null ? axisLeft.axisMinimum : yMin;
        // Without a fixed maximum the top gets 10% room above the highest point.
        float hi = axisLeft.axisMaximum != null ? axisLeft.axisMaximum : yMax + (yMax - lo) * 0.1f;
        if (hi <= lo) {
            hi = lo + 1;
        }
        // Both sides show these labels, built from the left axis alone. The right axis's own
        // minimum, maximum and label count are ignored here, while MPAndroidChart scales each Y
        // axis by itself.
        String[] yLabels = new String[Math.max(axisLeft.labelCount, 2)];
        float yLabelWidth = 0;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = format(lo + i * (hi - lo) / (yLabels.length - 1));
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        float textHeight = paint.descent() - paint.ascent();

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight / 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight / 2;
        if (axisLeft.enabled && axisLeft.position == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += yLabelWidth + axisLeft.xOffset * density;
        }
        if (axisRight.enabled && axisRight.position == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right -= yLabelWidth + axisRight.xOffset * density;
        }
        boolean xAtBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.enabled) {
            if (xAtBottom) {
                bottom -= textHeight + 4 * density;
            } else {
                top += textHeight + 4 * density;
            }
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        drawYAxis(canvas, axisLeft, yLabels, true, left, top, right, bottom);
        drawYAxis(canvas, axisRight, yLabels, false, left, top, right, bottom);

        if (xAxis.enabled) {
            int count = Math.max(xAxis.labelCount, 2);
            float labelY = xAtBottom ? bottom + 4 * density - paint.ascent() : top - 4 * density - paint.descent();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(density);
            for (int i = 0; i < count; i++) {
                float value = xMin + i * (xMax - xMin) / (count - 1);
                float px = left + (value - xMin) / (xMax - xMin) * (right - left);
                if (xAxis.drawGridLines) {
                    paint.setColor(xAxis.gridColor);
                    canvas.drawLine(px, top, px, bottom, paint);
                }
                String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(value) : format(value);
                float half = paint.measureText(label) / 2;
                float tx = xAxis.avoidFirstLastClipping ? Math.max(half, Math.min(getWidth() - half, px)) : px;
                paint.setColor(xAxis.textColor);
                canvas.drawText(label, tx, labelY, paint);
            }
            if (xAxis.drawAxisLine) {
                paint.setColor(xAxis.gridColor);
                float y = xAtBottom ? bottom : top;
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        for (LineDataSet set : data.dataSets) {
            drawDataSet(canvas, set, xMin, xMax, lo, hi, left, top, right, bottom);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, String[] labels, boolean isLeft, float left, float top, float right, float bottom) {
        if (!axis.enabled) {
            return;
        }
        float edge = isLeft ? left : right;
        // Outside labels of the left axis and inside labels of the right axis end left of the edge.
        boolean beforeEdge = isLeft == (axis.position == YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        float offset = axis.xOffset * density;
        float textX = beforeEdge ? edge - offset : edge + offset;
        paint.setTextAlign(beforeEdge ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < labels.length; i++) {
            float y = bottom - i * (bottom - top) / (labels.length - 1);
            if (axis.drawGridLines) {
                paint.setColor(axis.gridColor);
                paint.setStrokeWidth(axis.gridLineWidth * density);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (i < labels.length - 1 || axis.drawTopYLabelEntry) {
                paint.setColor(axis.textColor);
                canvas.drawText(labels[i], textX, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (axis.drawAxisLine) {
            paint.setColor(axis.gridColor);
            paint.setStrokeWidth(density);
            canvas.drawLine(edge, top, edge, bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float xMin, float xMax, float lo, float hi,
                             float left, float top, float right, float bottom) {
        int n = set.entries.size();
        if (n == 0) {
            return;
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            Entry e = set.entries.get(i);
            xs[i] = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
            ys[i] = bottom - (e.getY() - lo) / (hi - lo) * (bottom - top);
        }
        path.reset();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            if (set.mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (xs[i - 1] + xs[i]) / 2;
                path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (set.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(xs[n - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor((set.color & 0x00FFFFFF) | 0x55000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * density);
        canvas.drawPath(path, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            if (set.drawCircles) {
                canvas.drawCircle(xs[i], ys[i], 4 * density, paint);
            }
            if (set.drawValues) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(set.entries.get(i).getY()), xs[i], ys[i] - 6 * density, paint);
            }
        }
    }

    /** Whole numbers without decimals, others with up to two. */
    private static String format(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(Math.round(value * 100) / 100f);
    }
}
