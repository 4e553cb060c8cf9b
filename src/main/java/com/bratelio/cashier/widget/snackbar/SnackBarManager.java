/*
 * Tracks at most one showing and one waiting snackbar and times out the one on screen. Each record
 * holds a weak reference to its Callback, and all public checks compare callbacks by identity
 * under lock. Timeouts are delayed MSG_TIMEOUT messages on a main-looper Handler, with the record
 * as both object and token. The expected order is: the callback shows, then calls onShown to start
 * the timer. A timeout or dismiss invokes callback.dismiss, and the callback must report
 * onDismissed so that current is cleared and next is promoted.
 */
package com.bratelio.cashier.widget.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class SnackBarManager {

    private static SnackBarManager instance;

    static SnackBarManager getInstance() {
        if (instance == null) {
            instance = new SnackBarManager();
        }
        return instance;
    }

    private final Object lock;
    private final Handler handler;

    private static final int MSG_TIMEOUT = 0;

    private SnackBarManager() {
        lock = new Object();
        // Timeout messages are handled on the main thread, whatever thread scheduled them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        handleTimeout((SnackBarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }


    private SnackBarRecord current;
    private SnackBarRecord next;


    interface Callback {
        void show();

        void dismiss(int event);
    }

    private static class SnackBarRecord {
        WeakReference<Callback> callbackRef;
        int duration;
        boolean paused;

        boolean matches(Callback callback) {
            // A null callback never matches. A record whose callback has been garbage-collected
            // returns null from get() and so matches nothing.
            return callback != null && callbackRef.get() == callback;
        }
    }

    /**
     * Removing the pending timeout before dismissing stops it firing later. The record stays in
     * current or next until onDismissed runs.
     */
    private boolean cancelSnackBarLocked(SnackBarRecord snackBarRecord, int event) {
        final Callback callback = snackBarRecord.callbackRef.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(snackBarRecord);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return next != null && next.matches(callback);
    }

    static final int SHORT_DURATION_MS = 1500;

    /**
     * Duration codes: -2 never times out, -1 becomes 1500 ms, 0 or any other negative becomes 2750
     * ms, and a positive value is used as milliseconds.
     */
    private void scheduleTimeout(SnackBarRecord snackBarRecord) {
        int duration = snackBarRecord.duration;
        // -2: 不自动消失
        if (duration == -2) {
            return;
        }
        if (duration <= 0) {
            // -1: 短时长
            if (duration == -1) {
                duration = SHORT_DURATION_MS;
            } else {
                duration = 2750;
            }
        }

        // Clearing first keeps at most one pending timeout per record, so a repeated onShown or a
        // resume restarts the clock.
        handler.removeCallbacksAndMessages(snackBarRecord);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, snackBarRecord), duration);

    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;

            // If the callback was collected, nothing is shown, and both current and next end up
            // null.
            final Callback callback = current.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    void handleTimeout(SnackBarRecord snackBarRecord) {

        synchronized (lock) {

            // The record may already have left current and next, so stale timeouts are ignored.
            // Event 2 is passed to dismiss.
            if (current == snackBarRecord || next == snackBarRecord) {
                cancelSnackBarLocked(snackBarRecord, 2);
            }
        }
    }

    /**
     * 判断是否为当前或下一个要显示的snackbar
     */
    public boolean isCurrentOrNext(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * call back>>onDismiss()
     * 当前snackbar退出后，清空current并显示下一个
     */
    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * call back>>onShown()
     * 当前snackbar显示之后，开始计时，准备消失
     */
    public void onShown(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    public void pause(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && !current.paused) {
                current.paused = true;
                // Pausing drops the timer. resume schedules a fresh full duration, so a 1500 ms
                // snackbar paused after 1000 ms stays 1500 ms more after resume.
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void resume(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                scheduleTimeout(current);
            }
        }
    }

    public void dismiss(Callback callback, int dismiss_event_manual) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // The current record wins if the callback matches both; the event value is passed
                // through unchanged to callback.dismiss.
                cancelSnackBarLocked(current, dismiss_event_manual);
            } else if (isNext(callback)) {
                cancelSnackBarLocked(next, dismiss_event_manual);
            }
        }
    }
}
