/*
 * Sends messages through an android Handler bound to a given Looper, which delivers each message
 * to a Handler.Callback reached through a WeakReference, while the WeakHandler itself holds the
 * callback strongly. Queued messages therefore keep only the inner handler alive, and the callback
 * stays reachable at least as long as the WeakHandler does. TaskNode and NodeRunnable form doubly
 * linked nodes whose links are guarded by the instance's lock. The wrapper each node posts refers
 * to its task and its node only weakly.
 */
package com.bratelio.cashier.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    private Lock lock = new ReentrantLock();

    /**
     * This strong reference keeps the callback from being collected while this object is
     * reachable, because ExecHandler holds only a weak one.
     */
    private final Handler.Callback mCallback;

    /**
     * Static, so it holds no reference to the enclosing WeakHandler; handleMessage drops the
     * message when there is no callback reference or the callback has been collected.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Callback> mCallback;

        ExecHandler() {
            mCallback = null;
        }

        ExecHandler(Looper looper) {
            super(looper);
            mCallback = null;
        }

        ExecHandler(WeakReference<Callback> callbackWeakReference) {
            mCallback = callbackWeakReference;
        }

        ExecHandler(final Looper looper, WeakReference<Callback> callbackWeakReference) {
            super(looper);
            mCallback = callbackWeakReference;
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            if (mCallback == null) {
                return;
            }
            Callback callback = mCallback.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

    private final ExecHandler handler;
    static class TaskNode {

        @Nullable
        TaskNode prev;
        @Nullable TaskNode next;
        @NonNull final Runnable runnable;
        @NonNull
        Lock lock;

        @NonNull final NodeRunnable wrapper;

        public TaskNode(@NonNull Lock lock,@NonNull final Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.wrapper = new NodeRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Splices this node out under the shared lock. For A <-> B <-> C, unlinking B sets A.next
         * to C and C.prev to A, then clears B's own links, so a second call changes nothing.
         */
        public NodeRunnable unlink() {
            lock.lock();
            try {
                final TaskNode next = this.next;
                if (next != null) {
                    next.prev = this.prev;
                }
                final TaskNode prev = this.prev;
                if (prev != null) {
                    prev.next = next;
                }
                this.next = null;
                this.prev = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }
    }

    static class NodeRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        NodeRunnable(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        /**
         * Unlinks the node before running the task; if the task has been collected, only the
         * unlink happens.
         */
        @Override
        public void run() {
            final Runnable runnable = runnableRef.get();
            final TaskNode node = nodeRef.get();
            if (node != null) {
                node.unlink();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback mCallback) {
        TaskNode head = new TaskNode(lock, null);
        this.mCallback = mCallback;
        handler = new ExecHandler( looper, new WeakReference<>(mCallback));
    }

    public final boolean hasMessages(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean sendMessageDelayed(@NonNull Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

}
