/*
 * Draws a filled red circle of radius 4 dp at the top-right corner of the top compound drawable
 * when the dot is enabled. The setters store the flag and offset and call invalidate so onDraw
 * repaints with the new state.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部 tab 按钮，可在图标右上角显示小红点
 */
public class AppRadioButton extends RadioButton {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showSmallDot;
    private int dotOffsetX;

    public AppRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFF3B30);
    }

    public void setShowSmallDot(boolean show) {
        setShowSmallDot(show, 0);
    }

    /**
     * @param offsetX 小红点相对图标右上角的横向偏移（dp），负数向左
     */
    public void setShowSmallDot(boolean show, int offsetX) {
        showSmallDot = show;
        dotOffsetX = offsetX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showSmallDot) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 4 * density;
        Drawable top = getCompoundDrawables()[1];
        // Without a top drawable the icon width is 0 and the dot sits at the horizontal center.
        int iconWidth = top == null ? 0 : top.getBounds().width();
        // The icon is treated as centered, so its right edge lies at half the view width plus half
        // the icon width; e.g. a 200 px view with an 80 px icon and offset 0 puts the dot center
        // at x = 140.
        float cx = getWidth() / 2f + iconWidth / 2f + dotOffsetX * density;
        // The dot's top touches the top padding, so its center sits one radius below it.
        float cy = getPaddingTop() + radius;
        canvas.drawCircle(cx, cy, radius, dotPaint);
    }
}
