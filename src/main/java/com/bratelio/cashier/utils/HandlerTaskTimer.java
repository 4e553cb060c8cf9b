/*
 * Runs countdown tasks on the main looper. TaskBuilder collects a tag, an initial delay, an
 * interval (one second by default) and a count; build gives a Task, and subscribe or start posts
 * it to the shared Handler. Each run either ticks and reposts itself or, once remain is zero,
 * unregisters and calls onComplete. Tagged tasks are kept in a map so pause, resume and removeTask
 * can find them; untagged tasks cannot be reached that way. The map and task fields have no
 * locking.
 */
package com.bratelio.cashier.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bratelio.cashier.infs.ResultConsumer;
import com.bratelio.cashier.infs.ThrowingRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 基于主线程Handler的倒计时任务，按tag管理（暂停、恢复、移除）
 * onTick 收到剩余次数（n, n-1 ... 1），次数走完后在主线程执行 onComplete。
 */
public class HandlerTaskTimer {
    private static final String TAG = "HandlerTaskTimer";
    private static HandlerTaskTimer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new HashMap<>();

    private HandlerTaskTimer() {
    }

    public static HandlerTaskTimer getInstance() {
        // Created on first use with no synchronization.
        if (instance == null) {
            instance = new HandlerTaskTimer();
        }
        return instance;
    }

    public TaskBuilder newTask() {
        return new TaskBuilder();
    }

    /**
     * Removing a task stops it without calling onComplete.
     */
    public void removeTask(String tag) {
        Task task = tasks.remove(tag);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * 暂停：记下距下一步的剩余时间，resume 时从这里继续
     */
    public void pause(String tag) {
        Task task = tasks.get(tag);
        if (task != null && !task.paused) {
            handler.removeCallbacks(task);
            // Keeps the time left until the next step. For example, with nextTime 10000 and uptime
            // 9400, 600 ms remain; an overdue step is clamped to 0 and runs at once on resume.
            task.remainMillis = Math.max(0L, task.nextTime - SystemClock.uptimeMillis());
            task.paused = true;
        }
    }

    public void resume(String tag) {
        Task task = tasks.get(tag);
        if (task != null && task.paused) {
            task.paused = false;
            // Only the resumed step uses the leftover time; later steps use the full interval
            // again.
            task.post(task.remainMillis);
        }
    }

    public class TaskBuilder {
        private String tag;
        private long delayMillis;
        private long intervalMillis = 1000L;
        /**
         * Defaults to 0, which skips all ticks: onComplete runs on the first run, after the delay.
         */
        private long count;

        public TaskBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public TaskBuilder delay(long delay, TimeUnit unit) {
            // Every timing value is stored in milliseconds, whatever unit was passed in.
            this.delayMillis = unit.toMillis(delay);
            return this;
        }

        public TaskBuilder interval(long interval, TimeUnit unit) {
            this.intervalMillis = unit.toMillis(interval);
            return this;
        }

        public TaskBuilder countDown(long count) {
            this.count = count;
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }

    public class Task implements Runnable {
        private final String tag;
        private final long delayMillis;
        private final long intervalMillis;
        private long remain;
        private ResultConsumer<Long> onTick;
        private ThrowingRunnable onComplete;
        private boolean started;
        private boolean paused;
        private long nextTime;
        private long remainMillis;

        private Task(TaskBuilder builder) {
            tag = builder.tag;
            delayMillis = builder.delayMillis;
            intervalMillis = builder.intervalMillis;
            remain = builder.count;
        }

        /**
         * 订阅即开始，之后的 start() 不再重复开始
         */
        public Task subscribe(ResultConsumer<Long> onTick, ThrowingRunnable onComplete) {
            this.onTick = onTick;
            this.onComplete = onComplete;
            start();
            return this;
        }

        public void start() {
            if (started) {
                return;
            }
            started = true;
            if (tag != null) {
                // Registering under the tag lets pause, resume and removeTask find this task.
                tasks.put(tag, this);
            }
            post(delayMillis);
        }

        private void post(long delay) {
            nextTime = SystemClock.uptimeMillis() + delay;
            // nextTime is kept because pause needs it to work out the time left.
            handler.postAtTime(this, nextTime);
        }

        @Override
        public void run() {
            try {
                // For example, count 3, delay 0 and interval 1000 give ticks of 3, 2 and 1 at 0,
                // 1000 and 2000 ms, and onComplete at 3000 ms.
                if (remain > 0) {
                    if (onTick != null) {
                        onTick.accept(remain);
                    }
                    remain--;
                    post(intervalMillis);
                    return;
                }
                // The entry is removed only while it still points to this task, so a newer task
                // registered under the same tag stays in the map.
                if (tag != null && tasks.get(tag) == this) {
                    tasks.remove(tag);
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            } catch (Exception e) {
                // If onTick throws, the decrement and repost are skipped, so the countdown stops;
                // the task stays in the map and onComplete never runs.
                LogUtils.logErrorTagThrowable(TAG, e);
            }
        }
    }
}
