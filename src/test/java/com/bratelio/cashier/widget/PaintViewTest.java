/*
 * Builds a PaintView outside any layout and feeds it synthetic touch sequences. It checks that
 * isSigned, the stroke list mPathList and clearCanvas agree.
 */
package com.bratelio.cashier.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signature pad is empty until a stroke is drawn, counts strokes, and is empty again after clearing. */
@RunWith(RobolectricTestRunner.class)
public class PaintViewTest {

    /**
     * One stroke is a down, a move and an up event sharing one down time, 10 ms apart, ending 60
     * px to the right. The pad is expected to record one path per such sequence.
     */
    private static void stroke(PaintView pad, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 60, y + 10, 0));
    }

    @Test
    public void padIsSignedOnlyAfterStrokes() {
        // A null AttributeSet is enough to build the pad without inflating any layout.
        PaintView pad = new PaintView(RuntimeEnvironment.getApplication(), null);
        assertFalse(pad.isSigned());

        stroke(pad, 10, 10);
        stroke(pad, 20, 50);
        assertTrue(pad.isSigned());
        // Two strokes must give exactly two entries, so each down-to-up gesture counts once.
        assertEquals(2, pad.mPathList.size());

        // Clearing must reset the signed state as well as the drawing.
        pad.clearCanvas();
        assertFalse(pad.isSigned());
    }
}
