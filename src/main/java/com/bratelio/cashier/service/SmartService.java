/*
 * Runs an accessibility service that works through a queue of guide pages, each holding a queue of
 * steps, and carries out each step in whatever window is active. A step can start an intent, click
 * a node found by its text, or set a nearby Switch or CheckBox to a wanted state, scrolling when
 * the target is not on screen. onServiceConnected publishes the instance in the static mService,
 * creates the handler and a two-thread pool, and posts a foreground notification. It then starts a
 * background task that presses back until a node with the text "一键优化" appears and clicks it.
 * startWorkTask runs the steps on a pool thread and sends messages to MyHandler, which creates,
 * updates and removes a full-screen overlay with a progress bar on the main thread. Cancelling
 * goes through the static isFinish flag, and Applict.OPTIMIZED_STATUS records the outcome.
 */
package com.bratelio.cashier.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.fragment.OptimizedResultFragment;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.MarqueeText;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.guide.GuidePage;
import app.guide.GuideProvider;

/**
 * While connected, the instance is held in the static mService, so other code can reach it and
 * isStart can report on it.
 */
public class SmartService extends AccessibilityService {
    /**
     * Used as the notification channel id on API 26 and above, and always as the builder's channel
     * id.
     */
    private static final String CHANNEL_ID = "notification_channel_id_01";
    private static final int NOTIFICATION_ID = 10001;
    /**
     * Static and shared between the main thread and the worker thread. The step loop reads it
     * before each page and each step. The overlay's left button and onInterrupt set it, and
     * startWorkTask clears it.
     */
    private static boolean isFinish = false;
    /**
     * These three values are written to Applict.OPTIMIZED_STATUS. Cancelling, and a click on
     * "重新优化", write 0 instead.
     */
    public static final int OPTIMIZED_SUCCESS = 1;
    public static final int OPTIMIZED_FAIL = 2;
    public static final int OPTIMIZING = 3;
    public static SmartService mService;
    /**
     * Counts finished steps across all pages. It is sent to the overlay as the progress value
     * after every step.
     */
    int currentStep;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ProgressBar progressBar;
    private TextView mTvOptimizingMsg;
    private View view;
    private MyHandler handler;
    /**
     * Private message codes that drive the overlay. The public codes below are handled by
     * MyHandler too.
     */
    private final int WINDOWS_PROGRESS = 100001;
    private final int WINDOWS_MAX = 100002;
    private final int WINDOWS_REMOVE = 100003;
    private final int WINDOWS_CREATE = 100004;
    public static final int SHOW_SUCCESS = 100005;
    public static final int SHOW_FAIL = 100006;
    public static final int SHOW_TOAST = 100007;
    /**
     * Total number of steps over all pages, used as the progress bar's maximum.
     */
    private int progressCount;
    private String notificationChannelId;
    private ExecutorService executorService;
    private final String TAG = getClass().getName();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Both log calls run for every event delivered to the service, before the event type is
        // checked.
        Log.e("onAccessibilityEvent", event.toString());
        Log.w("onAccessibilityEvent", event.getEventType() + "--" + event.getPackageName() + "--" + event.getClassName() + "--" + event.getText());
        if (AccessibilityEvent.TYPE_VIEW_CLICKED == event.getEventType()) {
            // List.contains compares with String.equals. An item is therefore matched only if it
            // is a String equal to "重新优化", and not if it is some other CharSequence with the same
            // characters.
            List<CharSequence> text = event.getText();
            if (null != text && text.contains("重新优化")) {
                // The work goes to the pool because it sleeps for a second, and this callback runs
                // on the main thread.
                executorService.execute(() -> {
                    try {
                        // Clicks the "重新优化" node on screen again, waits a second, clicks "一键优化",
                        // then resets the status to 0.
                        findAndClickApplicationManagerNoScroll("重新优化");
                        Thread.sleep(1000);
                        findAndClickApplicationManagerNoScroll("一键优化");
                        Applict.OPTIMIZED_STATUS = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });


            }


        }
    }

    @Override
    public void onDestroy() {
        // Releases what onInterrupt releases, then the pool that it leaves for later events.
        onInterrupt();
        if (executorService != null) {
            executorService.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        // Setting isFinish stops the step loop at its next check. shutdownNow interrupts a
        // sleeping worker, and a new pool takes later click events. Pending messages are dropped
        // before the overlay's removal is queued. Clearing mService makes isStart return false.
        isFinish = true;
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = Executors.newFixedThreadPool(2);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessage(getMessage(WINDOWS_REMOVE, 0));
        }
        // The WINDOWS_REMOVE message queued above still runs, because the queue keeps a reference
        // to the handler. The worker checks the field for null before each send, so it stops
        // posting once this line has run.
        handler = null;
        mService = null;
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Only logs the key. The base class returns false, so the key event is not consumed.
        System.out.println("哈哈哈哈" + event);
        return super.onKeyEvent(event);

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Must be set before showNotification, because createForegroundNotification uses mService
        // as the context of its Intent.
        mService = this;
        handler = new MyHandler(this);
        // The pool must exist before backToApp, because extracted submits its task to it.
        executorService = Executors.newFixedThreadPool(2);
        showNotification();
        backToApp();

    }

    private void backToApp() {
        try {
            // extracted is only started when the status is not negative. The shown code writes
            // only 0, 1 and 3 to it.
            if (Applict.OPTIMIZED_STATUS >= 0) {
                extracted();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first walk that looks only at leaf nodes. A leaf Switch or CheckBox whose checked
     * state differs from switchMode is clicked through clickView, which may climb to a clickable
     * ancestor. Other leaves are recycled. Inner nodes are not recycled.
     */
    private void checkView(AccessibilityNodeInfo rootInfo, boolean switchMode) {
        for (int i = 0; i < rootInfo.getChildCount(); i++) {
            AccessibilityNodeInfo child = rootInfo.getChild(i);
            LogUtils.logDebugTag("wigetName", "=2=" + child.getClassName());
            if (child.getChildCount() > 0) {
                checkView(child, switchMode);
            } else {
                if (child.getClassName().equals("android.widget.Switch") || child.getClassName().equals("android.widget.CheckBox")) {
                    if (child.isChecked() != switchMode) {
                        clickView(child);
                    }
                } else {
                    child.recycle();
                }
            }
        }
    }

    /**
     * Message.obtain reuses a message from the global pool. The result goes straight to a handler,
     * which recycles it after dispatch.
     */
    public synchronized Message getMessage(int messageCode, Object obj) {
        Message message = Message.obtain();
        message.what = messageCode;
        message.obj = obj;
        return message;
    }

    public void goback() {
        performGlobalAction(GLOBAL_ACTION_BACK);
    }


    /**
     * Recurses into every child that has children of its own. Leaf children are compared on
     * checked state only when rootInfo's class name equals ClassName.
     */
    public void findView(AccessibilityNodeInfo rootInfo, String ClassName, boolean flag) {

        for (int i = 0; i < rootInfo.getChildCount(); i++) {
            if (rootInfo.getChild(i).getChildCount() == 0 && rootInfo.getClassName().equals(ClassName)) {
                if (rootInfo.getChild(i).isChecked() != flag) {
                    clickView(rootInfo.getChild(i));

                }

            } else {
                findView(rootInfo.getChild(i), ClassName, flag);
            }
        }
    }

    /*rootInfo:目标节点，在其父布局的子节点中查找开关
     * switchMode:true为开启，false为关闭
     * 找到开关并且开启或者关闭
     */
    private void clickSwitch(boolean switchMode, AccessibilityNodeInfo rootInfo) {
        // Records whether a switch was found, for the debug log only. The method returns nothing.
        boolean isFind = false;
        // Requires the node to have a parent, because the search covers the node's siblings, the
        // parent's children.
        AccessibilityNodeInfo parent = rootInfo.getParent();
        Log.e("wigetName:", "parent" + parent.getClassName().toString());
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccessibilityNodeInfo child = parent.getChild(i);
            Log.e("wigetName:", child.getClassName().toString()+ child.getText());
            if (child.getClassName().equals("android.widget.Switch") || child.getClassName().equals("android.widget.CheckBox")) {
                if (child.isChecked() != switchMode) {
                    clickView(child);
                }
                isFind = true;
                // Only the first Switch or CheckBox among the siblings is handled. Siblings
                // checked before it that are not switches are recycled.
                break;

            } else {
                child.recycle();
            }
        }
        LogUtils.logDebugTag("wigetName", "=0=" + isFind);
    }

    private void clickSwitch2(boolean switchMode, AccessibilityNodeInfo child) {
        // Unlike clickSwitch, the node itself must be the Switch or CheckBox. Any other class is
        // left alone.
        if (child.getClassName().equals("android.widget.Switch") || child.getClassName().equals("android.widget.CheckBox")) {
            if (child.isChecked() != switchMode) {
                clickView(child);
            }
        }
    }

    /**
     * 点击节点，节点不可点击时向上查找可点击的父节点
     */
    public static boolean clickView(AccessibilityNodeInfo rootInfo) {
        // Example: a TextView that is not clickable inside a clickable row. The call climbs to the
        // row, clicks it and returns true. It returns false when neither the node nor any ancestor
        // is clickable. Each parent fetched here is recycled after its own recursive call, but the
        // starting node is not.
        if (rootInfo != null) {
            if (rootInfo.isClickable()) {
                rootInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                return true;
            }
            AccessibilityNodeInfo parent = rootInfo.getParent();
            if (null != parent) {
                boolean clickSuccess = clickView(parent);
                parent.recycle();
                if (clickSuccess) {
                    return true;
                }
            }
        }

        return false;
    }

    private Notification createForegroundNotification() {
        // On API 26 and above, a high-importance channel with lights and vibration is created
        // first, so the builder's channel id refers to an existing channel.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationChannelId = CHANNEL_ID;
        String channelName = "易收款语音播报服务";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("易收款语音播报正在为您服务");
        builder.setContentText("不漏单，防逃单");
        builder.setWhen(System.currentTimeMillis());
        // The tap opens MainAct with the extra from=optimized.
        Intent intent = new Intent(mService, MainAct.class);
        intent.putExtra("from", "optimized");
        Intent hookIntent = intent;
        // The analytics push helpers receive the same context, request code, intent and flag as
        // the real PendingIntent.getActivity call.
        PushAutoTrackHelper.hookIntentGetActivity(this, 1, hookIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With request code 1 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity and has its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * TYPE_ACCESSIBILITY_OVERLAY lets an accessibility service add a window without the separate
     * overlay permission. MATCH_PARENT in both directions covers the whole screen. Each call
     * replaces windowManager, layoutParams and view.
     */
    private void createWindowDialog() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = -2147482200;
        view = LayoutInflater.from(this).inflate(R.layout.view_progress_smart, null);
        windowManager.addView(view, layoutParams);
        // Binds the progress bar and message line that updateWindow, setProgressMax and SHOW_TOAST
        // use afterwards.
        initWindowDialog(view);
        // 优化时间
        PreferenceUtils.putDefault(getApplicationContext(), "optimize_time", DateUtils.formatNow("yyyy/MM/dd HH:mm"));
    }

    private void initWindowDialog(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        mTvOptimizingMsg = view.findViewById(R.id.tv_optimizing_msg);
        MarqueeText tvCenter = view.findViewById(R.id.tv_bar_center);
        tvCenter.setText("播报检测");
        // The left button cancels the run. The worker sees isFinish before its next step. Because
        // the handler processes messages in order, the text "中断优化中..." is set before the window is
        // removed.
        view.findViewById(R.id.tv_bar_left).setOnClickListener(v -> {
            isFinish = true;
            handler.sendMessage(getMessage(SHOW_TOAST, "中断优化中..."));
            handler.sendMessage(getMessage(WINDOWS_REMOVE, ""));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void extracted() throws InterruptedException {
        // Waits a second first, then makes up to five attempts one second apart. An attempt clicks
        // "一键优化" and stops, or presses back. Example: two screens deep, two back presses are made
        // and the third attempt clicks. Five misses end with no click.
        executorService.execute(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 5; i++) {
                AccessibilityNodeInfo firstNode = findFirst(NodeMatcher.byText("一键优化", true));
                if (firstNode != null) {
                    clickView(firstNode);
                    break;
                } else {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * After removeWindow, windowManager is null, so a progress message that arrives late is
     * ignored here instead of updating a removed view.
     */
    private synchronized void updateWindow(int index) {
        if (windowManager != null) {
            progressBar.setProgress(index);
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    private void setProgressMax(Integer progressMax) {
        if (windowManager != null) {
            progressBar.setMax(progressMax);
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    /**
     * Nulling windowManager makes a second WINDOWS_REMOVE do nothing. The cancel button and the
     * worker's own end of run can both send one.
     */
    private void removeWindow() {
        if (windowManager != null) {
            windowManager.removeView(view);
            windowManager = null;
            view = null;
            layoutParams = null;
        }
    }

    /**
     * Searches by text. If nothing is found, the first scrollable node in the active window is
     * scrolled and the search retries after a second. When a forward scroll fails, the search
     * switches to backward and keeps retrying. When a backward scroll fails, it stops without
     * clicking. Example: a target above the visible list is reached only after forward scrolling
     * hits the end and the list scrolls back up. Every scroll adds one level of recursion.
     */
    private void findAndClickApplicationManager(String title, int direction) {
        AccessibilityNodeInfo node = findFirst(NodeMatcher.byText(title, true));
        if (node != null) {
            clickView(node);
        } else {
            AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
            scrllNode(rootInActiveWindow, direction);
            LogUtils.logErrorTag("scrllNode", "findAndClickApplicationManager" + scroll);
            if (scroll) {
                // scroll is a shared field set by scrllNode. It is cleared before the retry so
                // that a stale true cannot trigger another round.
                scroll = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                findAndClickApplicationManager(title, direction);
            } else {
                if (direction == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    findAndClickApplicationManager(title, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                }
            }
        }
    }

    /**
     * Single look at the current screen: clicks the node with that text if present, otherwise does
     * nothing.
     */
    private void findAndClickApplicationManagerNoScroll(String title) {
        AccessibilityNodeInfo node = findFirst(NodeMatcher.byText(title, true));
        if (node != null) {
            clickView(node);
        }
    }


    /**
     * Follows the same forward, then backward, scroll-and-retry pattern as
     * findAndClickApplicationManager. When the text is found, the switch beside it is set with
     * clickSwitch.
     */
    private void findNodeAndSetting(String text, boolean switchMode, int scrollModel) {
        AccessibilityNodeInfo node = findFirst(NodeMatcher.byText(text, true));
        if (node != null) {
            clickSwitch(switchMode, node);
        } else {
            AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
            scrllNode(rootInActiveWindow, scrollModel);
            LogUtils.logErrorTag("scrllNode", "findNodeAndSetting" + scroll);
            if (scroll) {
                scroll = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                findNodeAndSetting(text, switchMode, scrollModel);
            } else {
                if (scrollModel == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    findNodeAndSetting(text, switchMode, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                }
            }
        }
    }

    /**
     * Sets the switch beside the text only if the text is already on screen. No scrolling is done.
     */
    private void findNodeAndSettingNoScroll(String text, boolean switchMode) {
        AccessibilityNodeInfo node = findFirst(NodeMatcher.byText(text, true));
        if (node != null) {
            clickSwitch(switchMode, node);
        }

    }

    /**
     * Finds the node by view id instead of text. The node itself must be the switch, as
     * clickSwitch2 requires.
     */
    private void findNodeAndSettingNoScroll2(String text, boolean switchMode) {
        AccessibilityNodeInfo node = findFirst(NodeMatcher.byViewId(text));
        if (node != null) {
            clickSwitch2(switchMode, node);
        }

    }

    /**
     * Holds the result of the last performAction made by scrllNode. The two scrolling searches
     * read it and clear it before they retry.
     */
    private boolean scroll = false;
    int count = 0;

    /**
     * Depth-first search for scrollable nodes. A scrollable node is scrolled and its children are
     * not visited. If the tree holds several scrollable nodes, each is scrolled and scroll keeps
     * the result of the last one. Nodes fetched here are not recycled.
     */
    private void scrllNode(AccessibilityNodeInfo rootInfo, int direction) {
        if (rootInfo == null) {
            return;
        }
        if (rootInfo.isScrollable()) {
            scroll = rootInfo.performAction(direction);
            LogUtils.logDebugTag("SCROLL", scroll + "=====");
        } else {
            if (rootInfo.getChildCount() == 0) {
                return;
            } else {
                for (int i = 0; i < rootInfo.getChildCount(); i++) {
                    scrllNode(rootInfo.getChild(i), direction);

                }
            }
        }
    }

    /**
     * @Description: 从下往上滑
     */
    private void scrolltoY(GestureResultCallback callback) {
        // Gestures need API 24. Below that, a toast is shown and the callback is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Toast.makeText(this, "7.0及以上才能使用手势", Toast.LENGTH_SHORT).show();
            return;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Path path = new Path();
        // Example on a 1080x2400 screen: the swipe runs from (540, 1600) up to (540, 800) in 200
        // ms.
        path.moveTo(dm.widthPixels / 2, dm.heightPixels * 2 / 3);
        path.lineTo(dm.widthPixels / 2, dm.heightPixels / 3);
        GestureDescription.StrokeDescription description = new GestureDescription.StrokeDescription(path, 0, 200);
        GestureDescription gestureDescription = new GestureDescription.Builder().addStroke(description).build();
        dispatchGestureMove(gestureDescription, callback);
    }


    @RequiresApi(Build.VERSION_CODES.N)
    public void dispatchGestureClick(AccessibilityNodeInfo rootInfo) {
        // Writes the node's screen bounds into the Rect held in NodeMatcher.bounds, so that Rect's
        // contents change on every call. The tap goes to the bounds' centre.
        Rect tempBound = NodeMatcher.bounds;
        rootInfo.getBoundsInScreen(tempBound);
        int centerX = tempBound.centerX();
        int centerY = tempBound.centerY();
        dispatchGestureClick(centerX, centerY);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public void dispatchGestureClick(int x, int y) {
        Path path = new Path();
        // A 2-pixel diagonal stroke over 100 ms acts as a tap at (x, y). For example, (500, 900)
        // gives a stroke from (499, 899) to (501, 901).
        path.moveTo(x - 1, y - 1);
        path.lineTo(x + 1, y + 1);
        GestureDescription.StrokeDescription description = new GestureDescription.StrokeDescription(path, 0, 100);
        GestureDescription gestureDescription = new GestureDescription.Builder().addStroke(description).build();
        dispatchGesture(gestureDescription, null, null);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public void dispatchGestureLongClick(int x, int y) {
        Path path = new Path();
        // Traces a one-pixel square around (x, y) and holds it for 1000 ms, so the system sees a
        // long press at that spot.
        path.moveTo(x - 1, y - 1);
        path.lineTo(x, y - 1);
        path.lineTo(x, y);
        path.lineTo(x - 1, y);
        GestureDescription.StrokeDescription description = new GestureDescription.StrokeDescription(path, 0, 1000);
        GestureDescription gestureDescription = new GestureDescription.Builder().addStroke(description).build();
        dispatchGesture(gestureDescription, null, null);
    }


    @RequiresApi(Build.VERSION_CODES.N)
    public void dispatchGestureMove(GestureDescription gestureDescription, GestureResultCallback callback) {
        // The callback learns whether the gesture completed or was cancelled. A null handler means
        // it is called on the main thread.
        dispatchGesture(gestureDescription, callback, null);
    }

    public void startWorkTask() {
        // Cleared before the task is queued, so a run cancelled earlier does not stop this one at
        // once.
        isFinish = false;
        executorService.execute(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void run() {
                try {
                    // The pages come from GuideProvider, given the service held by the handler's
                    // weak reference.
                    LinkedList<GuidePage> pages = GuideProvider.getPages(handler.weakReference.get());
                    if (pages != null && pages.size() > 0) {
                        if (handler != null) {
                            handler.sendMessage(getMessage(WINDOWS_CREATE, 1));
                        }
                        // The second's pause lets the main thread create the overlay before the
                        // maximum and the progress messages arrive.
                        Thread.sleep(1000);
                        // Must be computed before the loop, because polling empties the step
                        // queues.
                        progressCount = getProgressCount(pages);
                        if (handler != null) {
                            handler.sendMessage(getMessage(WINDOWS_MAX, progressCount));
                        }
                        currentStep = 0;
                        Applict.OPTIMIZED_STATUS = OPTIMIZING;
                        while (pages.peek() != null && !isFinish) {
                            LogUtils.logErrorTag(TAG, Thread.currentThread().getName());
                            GuidePage poll = pages.poll();
                            Queue<GuidePage.Step> steps = poll.getSteps();
                            // Each step is taken off its queue, so one pass consumes the pages. A
                            // cancelled run stops between steps, never in the middle of one.
                            while (steps.peek() != null && !isFinish) {
                                GuidePage.Step step = steps.poll();
                                Log.e(TAG, step.toString());

                                // Mapping of actionId: 0 does nothing, 1 clicks a text with
                                // scrolling, 2 sets the switch beside a text with scrolling, 3
                                // does the same without scrolling, 4 starts the intent action in
                                // stepName with an optional uri, 5 clicks a text without
                                // scrolling, 6 sets a switch found by view id, 10 presses back
                                // unless "一键优化" is on screen, and 11 waits two more seconds. Other
                                // ids do nothing but still count as a step.
                                switch (step.actionId) {
                                    case 0:
                                        break;
                                    case 1:
                                        findAndClickApplicationManager(step.stepName, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                                        break;
                                    case 2:
                                        findNodeAndSetting(step.stepName, step.switchMode, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                                        break;
                                    case 3:
                                        findNodeAndSettingNoScroll(step.stepName, step.switchMode);
                                        break;
                                    case 4:
                                        Intent intent;
                                        if (step.uri == null) {
                                            intent = new Intent(step.stepName);
                                        } else {
                                            intent = new Intent(step.stepName, step.uri);
                                        }
                                        // NEW_TASK is required to start an activity from a service
                                        // context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        break;
                                    case 5:
                                        findAndClickApplicationManagerNoScroll(step.stepName);
                                        break;
                                    case 6:
                                        findNodeAndSettingNoScroll2(step.stepName, step.switchMode);
                                        break;
                                    case 10:
                                        AccessibilityNodeInfo sure = findFirst(NodeMatcher.byText("一键优化", true));
                                        if (sure == null) {
                                            performGlobalAction(GLOBAL_ACTION_BACK);
                                        }

                                        break;
                                    case 11:
                                        Thread.sleep(2000);
                                        break;
                                }
                                // Counted for every step, including no-op ids, so the bar reaches
                                // progressCount once all steps are done.
                                currentStep++;
                                if (handler != null) {
                                    handler.sendMessage(getMessage(WINDOWS_PROGRESS, currentStep));
                                }
                                Thread.sleep(1000);
                            }
                        }
                        if (handler != null) {
                            handler.sendMessage(getMessage(WINDOWS_REMOVE, 1));
                        }
                        // A cancelled run leaves the status at 0. A run that emptied every queue
                        // records OPTIMIZED_SUCCESS. Either way, "一键优化" is clicked if it is on
                        // screen.
                        if (isFinish) {
                            Applict.OPTIMIZED_STATUS = 0;
                        } else {
                            Applict.OPTIMIZED_STATUS = OPTIMIZED_SUCCESS;
                        }
                        SmartService.this.findAndClickApplicationManagerNoScroll("一键优化");
                    } else {
                        if (handler != null) {
                            // No overlay exists at this point, so SHOW_TOAST shows this as a
                            // toast.
                            handler.sendMessage(getMessage(SHOW_TOAST, "未适配机型"));
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends the task here, including the interrupt from shutdownNow
                    // during a sleep. The status keeps its last value, which is OPTIMIZING if the
                    // loop had started.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Sums the sizes of the step queues. Example: pages with 3 and 4 steps give 7, and the bar is
     * full when currentStep reaches 7.
     */
    private int getProgressCount(LinkedList<GuidePage> pages) {
        int progressCount = 0;
        for (GuidePage page : pages) {
            progressCount += page.getSteps().size();
        }
        return progressCount;
    }


    private void showNotification() {
        // Keeps the service in the foreground, using the notification built with the fixed id.
        startForeground(NOTIFICATION_ID, createForegroundNotification());
    }


    private String getTopActivityPackage() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for only the top task and reads its first entry. The package name is only logged,
        // and the top activity's class name is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentName = runningTaskInfo.get(0).topActivity;

        Log.i("getTopActivityPackage", "pageName:" + componentName.getPackageName() + "----" +
                "getClassName:" + componentName.getClassName() + "--");
        return componentName.getClassName();
    }

    public static boolean isStart() {
        // True from onServiceConnected until onInterrupt or onDestroy clears mService.
        return mService != null;
    }

    /**
     * @see #findAll(NodeMatcher...)
     */
    @Nullable
    public AccessibilityNodeInfo findFirst(@NonNull NodeMatcher... matchers) {
        // Throws when called with no matchers. Returns null when there is no active window.
        if (matchers.length == 0) {
            throw new InvalidParameterException("AbstractTF不允许传空");
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (null == root) {
            return null;
        }
        // Counts the NodeQuery matchers. With exactly one, queryIdx ends at its index.
        int queryIdx = 0, queryCount = 0;
        for (int i = 0; i < matchers.length; i++) {
            if (matchers[i] instanceof NodeMatcher.NodeQuery) {
                ++queryCount;
                queryIdx = i;
            }
        }
        if (queryCount == 0) {
            // No query matcher: a recursive walk over the root's descendants that returns the
            // first one passing every matcher.
            AccessibilityNodeInfo result = findFirstRecursive(root, matchers);
            root.recycle();
            return result;
        } else if (queryCount == 1) {
            if (matchers.length == 1) {
                // A single query matcher on its own does the whole search through its own
                // findFirst.
                AccessibilityNodeInfo result = ((NodeMatcher.NodeQuery) matchers[queryIdx]).findFirst(root);
                root.recycle();
                return result;
            }
            // A query matcher mixed with others gets candidates from the query, then keeps the
            // first candidate that passes every matcher, the query included. All other candidates
            // are recycled.
            List<AccessibilityNodeInfo> res = ((NodeMatcher.NodeQuery) matchers[queryIdx]).findAll(root);
            if (CollectionUtils.isEmpty(res)) {
                root.recycle();
                return null;
            }
            AccessibilityNodeInfo result = null;
            for (AccessibilityNodeInfo item : res) {
                if (null == result) {
                    boolean matchesAll = true;
                    for (NodeMatcher m : matchers) {
                        if (!m.matches(item)) {
                            matchesAll = false;
                            break;
                        }
                    }
                    if (matchesAll) result = item;
                    else item.recycle();
                } else item.recycle();
            }
            root.recycle();
            return result;
        } else {
            // Two or more query matchers are rejected with a RuntimeException.
            throw new RuntimeException("由于时间有限，并且多了也没什么用，所以IdTF和TextTF只能有一个");
        }
    }

    @NonNull
    public List<AccessibilityNodeInfo> findAll(@NonNull NodeMatcher... matchers) {
        if (matchers.length == 0) {
            throw new InvalidParameterException("AbstractTF不允许传空");
        }
        List<AccessibilityNodeInfo> res = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (null == root) {
            return res;
        }
        int queryIdx = 0, queryCount = 0;
        for (int i = 0; i < matchers.length; i++) {
            if (matchers[i] instanceof NodeMatcher.NodeQuery) {
                ++queryCount;
                queryIdx = i;
            }
        }
        if (queryCount == 0) {
            findAllRecursive(res, root, matchers);
        } else if (queryCount == 1) {
            List<AccessibilityNodeInfo> result = ((NodeMatcher.NodeQuery) matchers[queryIdx]).findAll(root);
            if (CollectionUtils.isEmpty(result)) {
                root.recycle();
                return res;
            }
            if (matchers.length == 1) {
                // The query was the only matcher, so all of its results are returned without
                // filtering.
                res.addAll(result);
            } else {
                for (AccessibilityNodeInfo item : result) {
                    boolean matchesAll = true;
                    for (NodeMatcher m : matchers) {
                        if (!m.matches(item)) {
                            matchesAll = false;
                            break;
                        }
                    }
                    if (matchesAll) res.add(item);
                    else item.recycle();
                }
            }
        } else {
            throw new RuntimeException("由于时间有限，并且多了也没什么用，所以IdTF和TextTF只能有一个");
        }
        root.recycle();
        return res;
    }

    /**
     * <p>{@link #findFirst(NodeMatcher...)} 执行后，如果结果不为 null，需要手动调用 recycle 方法回收。<br/>
     * 否则会造成内存泄漏。</p>
     *
     * <p>递归查找，matchers 为匹配条件(多个条件取交集)。</p>
     *
     * @param root     从哪个 root 节点开始找
     * @param matchers 匹配条件
     * @return 第一个匹配到的 AccessibilityNodeInfo
     * @throws InvalidParameterException 当 matchers 的长度为 0 时抛出
     * @see NodeMatcher
     */
    public static AccessibilityNodeInfo findFirstRecursive(AccessibilityNodeInfo root, @NonNull NodeMatcher... matchers) {
        if (root == null) {
            return null;
        }
        if (matchers.length == 0) {
            throw new InvalidParameterException("AbstractTF不允许传空");
        }
        AccessibilityNodeInfo result;
        for (int i = 0, childCount = root.getChildCount(); i < childCount; i++) {
            AccessibilityNodeInfo child = root.getChild(i);
            // 注意这里，有可能出现 getChild 为 null 的情况，需要控制一下
            if (child == null) {
                continue;
            }
            // 符合条件就直接 return
            boolean matchesAll = true;
            for (NodeMatcher matcher : matchers) {
                if (!matcher.matches(child)) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                return child;
            }
            // 没找到进入下一层继续寻找
            result = findFirstRecursive(child, matchers);
            // 执行 recycle
            child.recycle();
            if (null != result) {
                return result;
            }
        }
        return null;
    }

    /**
     * 回收 findAll(NodeMatcher...) 得到的列表。
     *
     * @param list 需要回收的 AccessibilityNodeInfo 列表。
     */
    public static void recycleAccessibilityNodeInfo(List<AccessibilityNodeInfo> list) {
        // Recycles every item, but leaves them in the list, so none of them may be used
        // afterwards.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (AccessibilityNodeInfo item : list) {
            item.recycle();
        }
    }

    /**
     * <p>所有查找方法获得的 {@link AccessibilityNodeInfo} 都需要手动回收。<br/>
     * 否则会造成内存泄漏。</p>
     *
     * <p>递归查找，matchers 为匹配条件(多个条件取交集)。</p>
     *
     * @param list     所有匹配到的结果存放于此
     * @param root     从哪个 root 节点开始找
     * @param matchers 匹配条件
     */
    public static void findAllRecursive(List<AccessibilityNodeInfo> list,
                                        AccessibilityNodeInfo root, @NonNull NodeMatcher... matchers) {
        if (root == null || list == null) {
            return;
        }
        if (matchers.length == 0) {
            throw new InvalidParameterException("AbstractTF不允许传空");
        }
        boolean match;
        for (int i = 0, childCount = root.getChildCount(); i < childCount; i++) {
            AccessibilityNodeInfo child = root.getChild(i);
            if (null == child) {
                continue;
            }
            // 符合条件加入 res
            match = true;
            for (NodeMatcher matcher : matchers) {
                if (!matcher.matches(child)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                list.add(child);
            } else {
                // 不符合条件，继续递归寻找
                findAllRecursive(list, child, matchers);
                // 用完记得 recycle
                child.recycle();
            }
        }
    }

    /**
     * Created in onServiceConnected on the main thread, so it runs on the main looper. This is why
     * the window operations it calls are made on the thread that owns the overlay.
     */
    private class MyHandler extends Handler {

        /**
         * Set when WINDOWS_CREATE arrives. WINDOWS_REMOVE reports the time since then as the
         * page's display length.
         */
        private long currentTimeMillis;
        /**
         * Lets handleMessage drop messages once the service has been collected. startWorkTask also
         * reads it to get the service for GuideProvider.
         */
        private WeakReference<SmartService> weakReference;

        public MyHandler(SmartService service) {
            this.weakReference = new WeakReference<>(service);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void handleMessage(@NonNull Message msg) {
            if (weakReference.get() == null) {
                return;
            }
            LogUtils.logWarnTag(TAG, Thread.currentThread().getName());
            switch (msg.what) {
                case WINDOWS_PROGRESS: {
                    updateWindow((Integer) msg.obj);
                    break;
                }
                case WINDOWS_MAX: {
                    setProgressMax((Integer) msg.obj);
                    break;
                }
                case WINDOWS_REMOVE: {
                    SensorsEventTracker.getInstance().trackPageLength("播报检测页", System.currentTimeMillis() - currentTimeMillis);
                    removeWindow();
                    break;
                }
                case WINDOWS_CREATE: {
                    // 优化时间
                    currentTimeMillis = System.currentTimeMillis();
                    SensorsEventTracker.getInstance().trackPageShowWithType("播报检测页", "播报设置页");
                    createWindowDialog();
                    break;
                }
                case SHOW_SUCCESS: {
                    // Opens FrgActivity, which receives OptimizedResultFragment's class name as an
                    // extra. NEW_TASK is required because the start comes from a service.
                    Intent intent = new Intent(weakReference.get(), FrgActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("fragment_classname", OptimizedResultFragment.class.getName());
                    intent.putExtra("fragment_flag", false);
                    weakReference.get().startActivity(intent);
                    break;
                }
                case SHOW_FAIL: {
                    break;
                }
                case 4: {
                    // msg.obj must be a String intent action. The literal 4 does not clash with
                    // any other message code here.
                    Intent intent = new Intent((String) msg.obj);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    weakReference.get().startActivity(intent);
                    break;
                }
                case SHOW_TOAST: {
                    // Writes into the overlay's message line. Before any overlay exists, as for
                    // "未适配机型", the message is shown as a toast.
                    if (mTvOptimizingMsg == null) {
                        ToastUtils.showSimpleToast((String) msg.obj);
                    } else {
                        mTvOptimizingMsg.setText((String) msg.obj);
                    }
                    break;
                }
            }
        }
    }
}
