/*
 * Collects strokes as Paths from touch events and redraws all of them on each frame with one
 * shared round-capped black paint. A press starts a new Path and adds it to mPathList at once,
 * moves extend it with quadratic segments that end at midpoints, and release closes it with a
 * straight line to the last point. isSigned, clearCanvas and getCanvasBitmap all work from that
 * same list.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名板：每次按下到抬起画一笔，mPathList 里一笔一个 Path
 */
public class PaintView extends View {

    /**
     * Public and mutable: callers can read or change the strokes directly, and onDraw paints
     * whatever the list holds.
     */
    public List<Path> mPathList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;
    /**
     * The previous touch point, updated after every event and used as the control point of the
     * next curve.
     */
    private float mLastX, mLastY;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                mPathList.add(mPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    // Using the last point as control and the midpoint as end smooths the line:
                    // touches at (0,0), (10,0), (20,10) draw a curve from (5,0) bent toward (10,0)
                    // and ending at (15,5).
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    mPath.lineTo(x, y);
                    mPath = null;
                }
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true claims the whole gesture so the later MOVE and UP events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : mPathList) {
            canvas.drawPath(path, mPaint);
        }
    }

    public boolean isSigned() {
        return !mPathList.isEmpty();
    }

    public void clearCanvas() {
        mPathList.clear();
        mPath = null;
        invalidate();
    }

    /**
     * 白底黑字的签名图，大小与本 View 相同
     */
    public Bitmap getCanvasBitmap() {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (Path path : mPathList) {
            canvas.drawPath(path, mPaint);
        }
        return bitmap;
    }
}
