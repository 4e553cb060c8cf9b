/*
 * Draws the scanner overlay on top of the camera preview. It dims everything outside the framing
 * rectangle from CameraManager, marks the rectangle's four corners and moves a horizontal line
 * down through it. Each onDraw schedules the next redraw of the frame area, so the line keeps
 * moving while drawing goes on. scanLineTop is the only state kept between frames.
 */
package com.bratelio.cashier.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bratelio.cashier.google.zxing.camera.CameraManager;

/**
 * 取景框：框外半透明遮罩，四个角和一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

    /**
     * Delay between animation frames, about 50 frames a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFD602;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int scanLineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.getInstance();
        // With no CameraManager nothing is drawn and no redraw is scheduled, so the animation
        // stops until drawViewfinder or another invalidate runs.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // Four bands cover the whole view outside the frame: above it, left of it, right of it and
        // below it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // The corner arm length of 20dp and thickness of 4dp become pixels, for example 60 and 12
        // at density 3.
        int len = (int) (20 * density);
        int thick = (int) (4 * density);
        paint.setColor(FRAME_COLOR);
        // Each pair draws one corner: a horizontal arm, then a vertical arm.
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // 扫描线每帧下移 5dp，到底后回到顶部
        scanLineTop += (int) (5 * density);
        // This test also catches the first frame, where the field starts at 0, above the frame.
        // For example, with top 300, bottom 900 and density 2 (thick 8, step 10), the line starts
        // at 308 and moves down 10 per frame; once it reaches 892 it goes back to 308.
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - thick) {
            scanLineTop = frame.top + thick;
        }
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + density * 2, paint);

        // Only the frame area is invalidated, so the dimmed bands are not redrawn on each
        // animation step.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Forces a full redraw, which also restarts the animation loop if it had stopped.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
