/*
 * Holds the shared paint, colors and bar heights for subclasses that draw a horizontal progress
 * bar with a number; it does no drawing itself. The constructor gives the paint a 10 sp text size
 * and the text color.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 带数字的进度条的基类：画笔、颜色和进度条高度
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    protected Paint mPaint = new Paint();
    protected int mTextColor = 0xFF333333;
    protected int mReachedBarColor = 0xFFFFD602;
    protected int mUnReachedBarColor = 0xFFE5E5E5;
    /**
     * Field initializers run after the ProgressBar constructor returns, so getResources() is
     * already usable by dp2px here.
     */
    protected int mReachedProgressBarHeight = dp2px(2);
    protected int mUnReachedProgressBarHeight = dp2px(2);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mPaint.setColor(mTextColor);
    }

    /**
     * Converts dp to px by the display density and truncates; e.g. 2 dp gives 3 px at density 1.5
     * and 5 px at density 2.75.
     */
    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getResources().getDisplayMetrics());
    }
}
