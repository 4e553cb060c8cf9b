/*
 * Closes the given activity after five minutes with no call to onActivity. Each call removes the
 * pending finish and posts it again on the main looper, so the countdown restarts; shutdown
 * removes it so the activity is not finished later.
 */
package com.bratelio.cashier.google.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面 5 分钟没有扫到码就关闭
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable;

    public InactivityTimer(Activity activity) {
        finishRunnable = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishRunnable);
    }
}
