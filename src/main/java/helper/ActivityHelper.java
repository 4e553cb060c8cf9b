/*
 * Keeps the latest instance of each activity class and finishes the one it replaces.
 */
package helper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 同一页面只保留一个实例：新实例创建时（super.onCreate之前）关闭仍打开的旧实例。
 * 登录页可能被多处的登录失效处理同时打开，账本页也有多个入口。
 */
public class ActivityHelper {
    /**
     * Weak references let a closed activity be collected even though nothing ever removes its
     * entry.
     */
    private static final Map<Class<?>, WeakReference<Activity>> activities = new HashMap<>();

    public static void register(Activity activity) {
        WeakReference<Activity> old = activities.put(activity.getClass(), new WeakReference<>(activity));
        Activity oldActivity = old == null ? null : old.get();
        // Skips a cleared reference, the same instance registered twice, and an instance already
        // finishing.
        if (oldActivity != null && oldActivity != activity && !oldActivity.isFinishing()) {
            oldActivity.finish();
        }
    }
}
