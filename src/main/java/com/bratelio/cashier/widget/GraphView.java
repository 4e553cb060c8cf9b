/*
 * Draws a fixed decorative chart: a pale background with a dashed grid, and one smooth curve
 * stroked with a yellow-to-orange gradient. The curve rises from a small yellow dot near the lower
 * left to a larger orange dot near the upper right. onMeasure records the view size and places
 * both end points from it. onDraw reads those points and the size, so the chart is only placed
 * correctly after a measure pass.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bratelio.cashier.utils.DensityUtils;

public class GraphView extends View {

    private float lineWidth;
    private int height;
    private int width;
    private Context mContext;
    private int viewHeight;
    /**
     * Horizontal distance, 100dp, from each end of the curve to its control point.
     */
    private int controlPont;
    private Path linePath = new Path();
    /**
     * Set in onMeasure to 60dp from the left edge and 60dp above the bottom.
     */
    private PointF startPoint = new PointF();
    /**
     * Set in onMeasure to 90dp from the right edge and 134dp above the bottom, so it sits higher
     * than startPoint and the curve rises.
     */
    private PointF endPoint = new PointF();


    public GraphView(Context context) {
        this(context, null);
    }


    public GraphView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private LinearGradient graphBgGradient() {
        // Built from the current end points, so the colour runs along the line from start to end.
        // graphPaint asks for a fresh gradient on every draw, which keeps it in step after the
        // points move.
        LinearGradient linearGradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                Color.parseColor("#FFD720"), Color.parseColor("#FE5900"), Shader.TileMode.REPEAT);
        return linearGradient;
    }

    private Paint graphPaint() {
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.parseColor("#FF8845"));
        linePaint.setShader(graphBgGradient());
        return linePaint;
    }

    private void initView(Context context, AttributeSet attrs) {

        lineWidth = DensityUtils.dpToPx(context, 3.0f);
        viewHeight = DensityUtils.dpToPx(context, 270.0f);
        mContext = context;
        controlPont = DensityUtils.dpToPx(context, 100.0f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#FFF9F2"));

        Paint dashPaint = new Paint();
        dashPaint.setColor(Color.parseColor("#FFEBD3"));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        int drawVdpY = DensityUtils.dpToPx(mContext, 45.0f);
        // The grid leaves a 45dp band at the bottom. With height 600px and 45dp equal to 135px,
        // heightAddY is 465 and integer division gives spaceY 66, so the seven horizontal lines
        // fall at 66, 132 and so on up to 462.
        int heightAddY = height - drawVdpY;
        int spaceY = heightAddY / 7;
        int spaceX = width / 5;
        for (int i = 1; i < 8; i++) {
            float x = i * spaceY;
            canvas.drawLine(0f, x, width, x, dashPaint);
        }

        // Four vertical lines split the width into five columns, so width 1000 gives x at 200,
        // 400, 600 and 800. They end at the lowest horizontal line, spaceY times 7.
        for (int j = 1; j < 5; j++) {
            float x = j * spaceX;
            canvas.drawLine(x, 0f, x, spaceY * 7, dashPaint);
        }


        Paint startCirclePaint = new Paint();
        startCirclePaint.setStyle(Paint.Style.FILL);
        startCirclePaint.setColor(Color.parseColor("#FFD620"));
        // The start dot, radius 5dp, sits 8dp left of the curve's start. The end dot below is
        // larger, radius 7dp, and sits 8dp right of the curve's end.
        canvas.drawCircle(startPoint.x - DensityUtils.dpToPx(mContext, 8.0f), startPoint.y, DensityUtils.dpToPx
                (mContext, 5.0f),
                startCirclePaint);

        Paint endCirclePaint = new Paint();
        endCirclePaint.setStyle(Paint.Style.FILL);
        endCirclePaint.setColor(Color.parseColor("#FE5A00"));
        canvas.drawCircle(endPoint.x + DensityUtils.dpToPx(mContext, 8.0f), endPoint.y, DensityUtils.dpToPx(mContext,
                7.0f), endCirclePaint);

        Paint linePaint = graphPaint();

        linePath.reset();
        linePath.moveTo(startPoint.x, startPoint.y);
        // Each control point shares the y of its nearer end, so the curve leaves and arrives level
        // and bends into an S between them.
        linePath.cubicTo(startPoint.x + controlPont, startPoint.y, endPoint.x - controlPont, endPoint.y, endPoint.x,
                endPoint.y);

        canvas.drawPath(linePath, linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Both points are recomputed on every measure, so the curve follows any change in the
        // view's size.
        startPoint.set(DensityUtils.dpToPx(mContext, 60.0f), height - DensityUtils.dpToPx(mContext, 60.0f));
        endPoint.set(width - DensityUtils.dpToPx(mContext, 90.0f), height - DensityUtils.dpToPx(mContext, 134.0f));
    }


}
