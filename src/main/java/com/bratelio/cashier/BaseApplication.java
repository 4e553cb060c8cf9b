/*
 * Base Application that records process-wide handles and the stack of open BaseActivity screens.
 * onCreate first gives non-main processes their own WebView data directory. init then stores the
 * application context, a Handler and the thread id of the thread running onCreate, the screen size
 * and density, and registers lifecycle callbacks. Activities enter and leave the stack through
 * addActivity and removeActivity, and popActivity and exit finish them from it. Foreground and
 * background hooks fire only after a subclass enables monitoring with
 * setMonitorAppRunningBackgroundEnabled.
 */
package com.bratelio.cashier;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class BaseApplication extends MultiDexApplication {

    public int mAndroidVersion;
    /**
     * Set by the first init call only; later calls leave it unchanged.
     */
    public static BaseApplication mApplication;

    public float mDensity;
    /**
     * Read once in init, so these keep the size measured at startup even after rotation.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    static Context mContext;
    private static Handler mMainThreadHandler;
    /**
     * Stays -1 until init records the id of the thread that ran onCreate.
     */
    private static int mMainThreadId=-1;
    /**
     * Filled only through addActivity; the top is the most recently added screen.
     */
    private Stack<BaseActivity> mActivityStack=new Stack<>();
    private JasonActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Off by default, which makes both lifecycle handlers below return immediately.
     */
    private boolean mIsMonitorAppRunningBackground = false;

    /**
     * Set on the first resume seen in the foreground and cleared when a stop finds the app in the
     * background, so the foreground hook fires once per return.
     */
    private boolean mIsAppRunningForground = false;
    /**
     * Package-private so Applict can pass it to the analytics SDK configuration.
     */
    String SA_SERVER_URL = "https://sa.example/sa?project=we_life";

    // 关闭所有Activity
    private void closeAllActivities(){
        if (mActivityStack.empty()){
            return;
        }
        // Each live activity finishes its whole task affinity. The stack is cleared afterwards in
        // every case, so entries that were already finishing are simply dropped.
        Iterator<BaseActivity> iterator=mActivityStack.iterator();
        while (iterator.hasNext()){
            BaseActivity activity=iterator.next();
            if (activity!=null&&!activity.isFinishing()){
                ActivityCompat.finishAffinity(activity);
            }
        }
        mActivityStack.clear();
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }
    public static int getMainThreadId(){
        return mMainThreadId;
    }

    private void init(){
        mContext=getApplicationContext();
        // Created on the thread that runs onCreate, so work posted to it runs on the main thread.
        mMainThreadHandler=new Handler();
        mMainThreadId = android.os.Process.myTid();
        mScreenWidth=getResources().getDisplayMetrics().widthPixels;
        mScreenHeight=getResources().getDisplayMetrics().heightPixels;
        mDensity=getResources().getDisplayMetrics().density;
        mAndroidVersion=Build.VERSION.SDK_INT;//获取手机版本号
        if (mApplication==null){
            mApplication=this;
        }
        // The null check keeps a single callbacks object across repeated init calls.
        if (mAndroidVersion>=14) {
            if (mActivityLifecycleCallbacks==null){
                mActivityLifecycleCallbacks=new JasonActivityLifecycleCallbacks();
            }
            registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    public void addActivity(BaseActivity activity){
        if (activity==null){
            return;
        }
        mActivityStack.add(activity);
    }

    public void exit() {
        // 100 and 101 are the sequence numbers JPush uses to match the alias and tag callbacks.
        JPushInterface.deleteAlias(getContext(), 100);
        // Runs before setUser(null) below because it reads the current userId; with no user, an
        // empty alias is passed.
        PushManager.getInstance().unBindAlias(this, Applict.inst().getUserInfo() != null?Applict.inst().getUserInfo().userId:"", false);
        Set<String> sets = new HashSet<>();
        sets.add("tech");//清除标签
        JPushInterface.deleteTags(getContext(), 101, sets);
        // Clearing the user also drops buffered push results; the web copy is cleared separately
        // on the next line.
        Applict.inst().setUser(null);
        Applict.inst().saveToWebUserInfo("");
        closeAllActivities();
    }

    public Context getContext() {
        // Falls back to the application context if called before init.
        if (mContext==null){
            mContext=getApplicationContext();
        }
        return mContext;
    }

    //获取当前进程名
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager am = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Matches on this process's pid and returns "" when no entry matches.
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 28){
            // Runs before init, so the directory suffix is set before anything else in this class
            // is set up.
            webviewSetPath(this);
        }
        init();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    //从栈顶关闭指定数量的Activity
    public void popActivity(int sizeOfCurrentActivity){
        int sizeOfActivity=mActivityStack.size();//当前Activity的总个数
        if (mActivityStack.empty()){
            return;
        }
        // Pops only when fewer than the whole stack is requested, so at least one activity
        // remains. With 3 on the stack, 2 finishes the top two, while 3 or more finishes none.
        if (sizeOfCurrentActivity<sizeOfActivity){
            for (int i=0;i<sizeOfCurrentActivity;i++){
                BaseActivity baseActivity = mActivityStack.pop();
                LogUtils.logInfoTag("-----------",baseActivity.getClass().getName());
                baseActivity.finish();
            }
        }
    }

    public void removeActivity(BaseActivity activity){
        if (activity==null){
            return;
        }
        // remove(Object) drops the first matching entry; an activity that was never added is
        // ignored.
        if (mActivityStack.contains(activity)){
            mActivityStack.remove(activity);
        }
    }

    protected void setMonitorAppRunningBackgroundEnabled(boolean maappbgEnable){
        mIsMonitorAppRunningBackground=maappbgEnable;
    }

    //在AndroidP  在application初始化方法之前，在每个进程里设置webview使用与主进程隔离的文件夹。
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void webviewSetPath(Context context) {
        // The name comes from ActivityManager's process list, so only a process whose name differs
        // from the package gets a suffix.
        if (Build.VERSION.SDK_INT >= 28){
            String processName = getProcessName(context);
            if (!getApplicationContext().getPackageName().equals(processName)) {// 判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    class JasonActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!mIsMonitorAppRunningBackground) {
                return;
            }
            // Reports foreground only on the change from background, so resuming a second activity
            // does not call the hook again.
            if (isAppRunningForeground()&& !mIsAppRunningForground){
                mIsAppRunningForground=true;
                onAppRunningForground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!mIsMonitorAppRunningBackground) {
                return;
            }
            // Unlike resume, there is no flag check here, so each stop seen while in the
            // background calls the background hook.
            if (!isAppRunningForeground()){
                mIsAppRunningForground=false;
                onAppRunningBackground();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // 是否在运行在前台
    private boolean isAppRunningForeground(){
        ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        String packageName=getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses=activityManager.getRunningAppProcesses();
        if (appProcesses==null){
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess:appProcesses){
            // Only the process named after the package counts, and only at IMPORTANCE_FOREGROUND;
            // a null process list counts as background.
            if (appProcess.processName.equals(packageName)&&appProcess.importance== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }
        return false;
    }

    /**
     * Empty hook for subclasses, called from onActivityResumed.
     */
    protected void onAppRunningForground(){

    }

    /**
     * Empty hook for subclasses, called from onActivityStopped.
     */
    protected void onAppRunningBackground(){

    }

    private void unregisterActivityLifecycleCallbacks(){
        if (mActivityLifecycleCallbacks!=null){
            // Calls the framework method with the stored callbacks, then clears the field so a
            // later init would register a new object.
            unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks=null;
        }
    }
}
