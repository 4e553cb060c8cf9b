/*
 * Fades a view by posting a chain of messages to one shared handler; each message moves alpha by
 * 0.1 and re-posts itself after 20 ms until alpha reaches 1 or 0. fadeIn and fadeOut first remove
 * pending steps for the same view, so a newer call reverses direction instead of fighting the old
 * chain.
 */
package com.bratelio.cashier.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 渐显/渐隐：每20ms改变0.1透明度
 */
public class ViewUtils {
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                View view = (View) msg.obj;
                // arg1 carries the direction, 1 to fade in and 0 to fade out, and is copied into
                // each follow-up message so the chain keeps its direction.
                boolean flag = msg.arg1 == 1;
                if (flag) {
                    // From alpha 0, ten steps of 0.1 at 20 ms each take about 200 ms to reach full
                    // opacity.
                    if (ViewCompat.getAlpha(view) < 1.0D) {
                        ViewCompat.setAlpha(view, ViewCompat.getAlpha(view) + 0.1F);
                        this.sendMessageDelayed(this.obtainMessage(1, msg.arg1, 0, view), 20L);
                    } else {
                        this.removeMessages(1, view);
                    }
                } else if (ViewCompat.getAlpha(view) > 0.0D) {
                    ViewCompat.setAlpha(view, ViewCompat.getAlpha(view) - 0.1F);
                    this.sendMessageDelayed(this.obtainMessage(1, msg.arg1, 0, view), 20L);
                } else {
                    this.removeMessages(1, view);
                }
            }

        }
    };

    public static void fadeIn(View view) {
        handler.removeMessages(1, view);
        handler.sendMessage(handler.obtainMessage(1, 1, 0, view));
    }

    public static void fadeOut(View view) {
        handler.removeMessages(1, view);
        handler.sendMessage(handler.obtainMessage(1, 0, 0, view));
    }
}
