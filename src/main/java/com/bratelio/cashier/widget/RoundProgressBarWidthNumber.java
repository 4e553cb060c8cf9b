/*
 * Draws a circular progress ring with the current progress number in its centre, reusing the
 * colours, bar thicknesses and shared paint inherited from the horizontal progress bar base.
 * onMeasure sizes the view as a square and recomputes mRadius and mMaxPaintWidth from the space it
 * gets. onDraw reads both values, so drawing relies on a measure pass having run first.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带进度的圆环形加载进度UI
 */
public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

  private int mRadius = dp2px(30); // 半径
  // 最大的那个paint的宽度，用于确定view的宽、高
  private int mMaxPaintWidth;

  public RoundProgressBarWidthNumber(Context context) {
    this(context, null);
  }

  public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The reached arc is 1.5 times thicker than the unreached ring, truncated to int: an unreached
    // height of 5 px gives 7.
    mReachedProgressBarHeight = (int) (mUnReachedProgressBarHeight * 1.5f);
    // Replaces the dp-based default with a raw 60 px; onMeasure overwrites it again from the
    // measured size.
    mRadius = 60;
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    String text = getProgress() + "";

    float textWidth = mPaint.measureText(text);
    // Ascent is negative, so this half-sum is usually negative; subtracting it from mRadius when
    // drawing moves the baseline down so the digits sit vertically centred.
    float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;

    canvas.save();
    // Shifting by half the thickest stroke keeps strokes centred on the circle edge from being
    // clipped at the padding.
    canvas.translate(getPaddingLeft() + mMaxPaintWidth / 2, getPaddingTop() + mMaxPaintWidth / 2);
    mPaint.setStyle(Paint.Style.STROKE);

    // draw unreachedbar
    mPaint.setColor(mUnReachedBarColor);
    mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
    canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
    // draw reachedbar
    mPaint.setColor(mReachedBarColor);
    mPaint.setStrokeWidth(mReachedProgressBarHeight);
    // Progress 25 of max 100 gives 90 degrees, drawn clockwise from angle 0, the three o'clock
    // position.
    float sweepAngle = getProgress() * 1.0f / getMax() * 360;
    canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2), 0, sweepAngle, false, mPaint);

    mPaint.setStyle(Paint.Style.FILL);
    // draw text
    mPaint.setColor(mTextColor);
    canvas.drawText(text, mRadius - textWidth / 2, mRadius - textHeight, mPaint);
    canvas.restore();
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // 最大的那个paint宽度
    mMaxPaintWidth = Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight);

    // Example: radius 60, stroke 7 and padding 10 on each side give 137. If the parent allows only
    // 100 wide, the square becomes 100x100 and the radius becomes (100 - 20 - 7) / 2 = 36.
    int expect = mRadius * 2 + mMaxPaintWidth + getPaddingLeft() + getPaddingRight();
    int width = ProgressBar.resolveSize(expect, widthMeasureSpec);
    int height = ProgressBar.resolveSize(expect, heightMeasureSpec);
    int realWidth = Math.min(width, height);
    mRadius = (realWidth - getPaddingLeft() - getPaddingRight() - mMaxPaintWidth) / 2;
    setMeasuredDimension(realWidth, realWidth);
  }
}
