package com.bratelio.cashier.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stand-in backend for a test class, and waiting for the app's replies on the main looper. */
public final class Backend {
    private Backend() {
    }

    /** Starts the server and points the app at it; the app reads the setting when it starts. */
    public static StubServer start() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("cashier.baseUrl", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (requests run on xUtils' threads). */
    public static void await(String what, BooleanSupplier condition) {
        // counted in real pauses: the clock and the sleep that the app sees are Robolectric's
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(20_000_000L);
            met = condition.getAsBoolean();
        }
        assertTrue("waited for " + what, met);
    }

    /** the fragment (FrgActivity) or activity that an intent opens */
    public static String screenOf(Intent intent) {
        String fragment = intent.getStringExtra("fragment_classname");
        return fragment != null ? fragment : intent.getComponent().getClassName();
    }

    /** the address a WebFrg screen (or WebActivity) was opened with */
    public static String pageOf(Intent intent) {
        Bundle args = intent.getBundleExtra("fragment_args");
        String[] extra = args == null ? null : args.getStringArray("fragment_extra");
        return extra != null ? extra[0] : intent.getStringExtra("INTENT_PUT_KEY_WEB_URL");
    }

    /**
     * a user's tap: brought into sight, then a touch (down, up) at the view's centre through its
     * window, so that a view lying over it takes the touch
     */
    public static void tap(View v) {
        assertTrue("on screen: " + v, v.isShown());
        laidOut(v);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the click is posted behind any frame a window has asked for (a loading dialog's spinner asks for each)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** the view once its window has laid out: on a frame, which Robolectric draws as its clock moves on */
    public static <T extends View> T laidOut(T v) {
        for (int i = 0; i < 50 && (v.getRootView().isLayoutRequested() || v.getWidth() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return v;
    }

    /** a list's row at an adapter position, once a swipe has brought it into sight and the rows stand still */
    public static View row(RecyclerView rows, int position) {
        laidOut(rows).scrollToPosition(position);
        await("the rows to stand still", () -> !laidOut(rows).isAnimating());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
