/*
 * Lazily created singleton that turns a TextView into a resend countdown. start disables the view
 * and posts a once-per-second runnable on it, and onFinished re-enables the view with a resend
 * label. The view is kept in one shared field, so the latest start decides which view onFinished
 * and stop touch.
 */
package com.bratelio.cashier.utils;

import android.widget.TextView;

import com.generic_oem.cashier.R;

public class SmsCountdown {
    private static SmsCountdown instance;
    private TextView textView;
    private int countdownSeconds = 60;
    static long lastSendTime = 0L;

    private SmsCountdown() {
    }

    public static SmsCountdown getInstance() {
        if (instance == null) {
            instance = new SmsCountdown();
        }
        return instance;
    }

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run is posted without delay and shows 59; after 59 more one-second ticks
            // the count reaches 0 and finishes.
            countdownSeconds--;
            textView.setText("正在发送(" + countdownSeconds + ")");
            if (countdownSeconds == 0) {
                onFinished();
            } else {
                textView.postDelayed(this, 1000L);
            }
        }
    };

    public void start(TextView v) {
        textView = v;
        // The field is set before this check, so start(null) makes onFinished and stop do nothing.
        if (v == null) return;
        // A start within 100 ms of the previous one is dropped.
        if (DateUtils.getCurrentMillis() - lastSendTime <= 100L) {
            return;
        }
        countdownSeconds = 60;
        v.removeCallbacks(tickRunnable);
        lastSendTime = DateUtils.getCurrentMillis();
        v.setEnabled(false);
        v.setTextColor(v.getResources().getColor(R.color.explanColor));
        v.post(tickRunnable);
    }

    public void onFinished() {
        if (textView == null) return;
        textView.setEnabled(true);
        textView.setText("重新获取");
        textView.setTextColor(textView.getResources().getColor(R.color.colorPrimary));
        textView.removeCallbacks(tickRunnable);
    }

    public void stop() {
        if (textView == null) return;
        textView.removeCallbacks(tickRunnable);
    }
}
