package com.bratelio.cashier.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewUtils$1 extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            View view = (View) msg.obj;
            boolean flag = msg.arg1 == 1;
            if (flag) {
                if (ViewCompat.getAlpha(view) < 1.0D) {
                    ViewCompat.setAlpha(view, ViewCompat.getAlpha(view) + 0.1F);
                    this.sendMessageDelayed(this.obtainMessage(), 20L);
                } else {
                    this.removeMessages(1);
                }
            } else if (ViewCompat.getAlpha(view) > 0.0D) {
                ViewCompat.setAlpha(view, ViewCompat.getAlpha(view) - 0.1F);
                this.sendMessageDelayed(this.obtainMessage(), 20L);
            } else {
                this.removeMessages(1);
            }
        }

    }
}
