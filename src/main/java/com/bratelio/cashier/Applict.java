/*
 * Holds app-wide state for the cashier app and starts its SDKs. onCreate runs after
 * BaseApplication's setup and publishes the singleton read through inst(). It then starts a
 * two-thread pool, TBS settings, xUtils, the push and analytics SDKs, API configuration and the
 * network receiver. The logged-in user is cached in memory and also stored as Gson JSON in the
 * "tech_shared" preference file, while a separate JSON string under "user_info_to_web" holds the
 * user data handed to web pages. Push trade results are kept newest-first in memory and are
 * dropped whenever the user changes.
 */
package com.bratelio.cashier;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.bratelio.cashier.bean.PollConfig;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.receiver.NetworkChangeReceiver;
import com.bratelio.cashier.bean.TranInfo;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import api.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import account.RepeatIdManager;

public class Applict extends BaseApplication {
    /**
     * Filled lazily by getAndroidId and then reused for the rest of the process.
     */
    private static String androidId;
    public static String activityName = "";
    /**
     * Assigned in onCreate, so inst() and getAndroidId see null before that.
     */
    private static Applict instance;
    private UserInfo user;
    /**
     * Newest first; null until the first addPushTradeInf and again after setUser(null).
     */
    private ArrayList<TransResult> pushTradeInfs;
    public ExecutorService fixedThreadPool;//为了操作线程池

    public TranInfo queryTranInfo;

    public static int OPTIMIZED_STATUS = -1;
    public String deviceSelectMno = "";

    public PollConfig tranPollConf = new PollConfig(true, 10, 10);

    //非主进程使用单独的WebView数据目录
    private void configWebViewCacheDirWithAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // Only secondary processes get a suffix, so each of them gets its own WebView data
            // directory named after the process, while the main process keeps the default one.
            if (!packageName.equals(processName)) {
                LogUtils.logErrorTag("ZZZ", "getPackageName=" + getPackageName());
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static String getAndroidId() {
        // Re-queries the system setting while the cached value is null or empty; if called before
        // onCreate it returns null without caching anything.
        if (TextUtils.isEmpty(androidId)) {
            if (instance != null) {
                androidId = Settings.Secure.getString(instance.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return androidId;
    }

    public static synchronized Applict inst() {
        return instance;
    }

    public void addPushTradeInf(TransResult transResult) {
        if (pushTradeInfs == null) {
            pushTradeInfs = new ArrayList<>();
        }
        // Only the head is compared, so a result that repeats the most recent uuid is ignored but
        // an older duplicate is not: adding A, B, A gives [A, B, A].
        if (!pushTradeInfs.isEmpty() && Objects.equals(pushTradeInfs.get(0).uuid, transResult.uuid)) {
            return;
        }
        pushTradeInfs.add(0, transResult);
    }

    /**
     * May return null before any push or after logout, and callers receive the live list itself.
     */
    public ArrayList<TransResult> getPushTradeInfs() {
        return pushTradeInfs;
    }

    public UserInfo getUserInfo() {
        if (user != null) {
            return user;
        }
        // On a cache miss this reads the stored JSON; when nothing is stored, user stays null and
        // every later call re-reads the file.
        String userStr = PreferenceUtils.getStringFromFile(this, "tech_shared", "user_info", "");
        LogUtils.logError("获取user");
        if (!TextUtils.isEmpty(userStr)) {
            user = new Gson().fromJson(userStr, UserInfo.class);
        }
        return user;
    }

    public String getUserToWeb() {
        String webUserStr = PreferenceUtils.getStringFromFile(this, "tech_shared", "user_info_to_web", "");
        LogUtils.logError("获取getUserToWeb=" + webUserStr);
        return webUserStr;
    }

    public void initJPushInterface() {
        // The stored flag defaults to true, and true means the agreement has not been accepted, so
        // the push and analytics SDKs start only once false has been stored here.
        boolean userAgreement = PreferenceUtils.getBooleanFromFile(this, "application", "userAgreement", true);
        if (userAgreement) {
            LogUtils.logError("用户没有同意 用户协议与隐私政策");
        } else {
            /*--极光推送开启--*/
            JPushInterface.init(this);     		// 初始化极光推送
            JPushInterface.setDebugMode(false);
            /*--个推--*/
            // 初始化 SDK
            PushManager.getInstance().initialize(this);
            PushManager.getInstance().setDebugLogger(this, new IUserLoggerInterface() {
                @Override
                public void log(String s) {
                    LogUtils.logErrorTag("PushManager", s);
                }
            });
            /*--个推--*/
            /*--神策埋点--*/
            SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
            //开启自动埋点采集
            saConfigOptions.setAutoTrackEventType(15);
            //设置 JavaScript 桥接，打通 Web SDK 和 Native SDK
            saConfigOptions.enableJavaScriptBridge(true);
            saConfigOptions.enableTrackAppCrash();
            SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
            /*--神策埋点--*/
        }
    }

    public boolean isLogin() {
        UserInfo user = getUserInfo();
        // Logged in means a user object exists and carries a non-empty token.
        return user != null && !TextUtils.isEmpty(user.token);
    }


    @Override
    public void onCreate() {
        // BaseApplication.onCreate first sets the WebView data directory and then the shared
        // handler, context and screen metrics.
        super.onCreate();
        // Set right after super so that the steps below, and getAndroidId, can reach the instance
        // through inst().
        instance = this;
        fixedThreadPool = Executors.newFixedThreadPool(2);//为了操作线程池
        RepeatIdManager.getInstance().loadAsync();
        //TBS内核初始化设置
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        x.Ext.init(this);//初始化库
        initJPushInterface();
        ApiConfig.init();
        NetworkChangeReceiver.registerReceiver(this);

    }

    public void saveToWebUserInfo(String userInfoToWeb) {
        // An empty or null string deletes the key instead of storing an empty value.
        if (!TextUtils.isEmpty(userInfoToWeb)) {
            LogUtils.logError("设置WebUser=" + userInfoToWeb);
            PreferenceUtils.putToFile(this, "tech_shared", "user_info_to_web", userInfoToWeb);
        } else {
            LogUtils.logError("清除WebUser");
            PreferenceUtils.removeFromFile(this, "tech_shared", "user_info_to_web");
        }
    }

    public void setUser(UserInfo user) {
        this.user = user;
        // Any call discards buffered push results, even logging in again as the same user.
        if (pushTradeInfs != null && !pushTradeInfs.isEmpty()) {
            pushTradeInfs.clear();//清空推送信息
        }
        if (user != null) {
            String userStr = new Gson().toJson(this.user);
            LogUtils.logError("设置user");
            PreferenceUtils.putToFile(this, "tech_shared", "user_info", userStr);
        } else {
            LogUtils.logError("清除user");
            PreferenceUtils.removeFromFile(this, "tech_shared", "user_info");
            // Set to null rather than left empty, so getPushTradeInfs reports no list until the
            // next push arrives.
            pushTradeInfs = null;
        }
    }

    /**
     * Keys and values pair by index, so params needs at least judgeAttributes.length entries, and
     * nothing happens if no web user info is stored. Example: stored {"a":1} with keys ["token"]
     * and params ["x"] saves {"a":1,"token":"x"}; a stored string that is not JSON throws a
     * RuntimeException.
     */
    public void updateToWebUserInfo(String[] judgeAttributes, Object... params) {
        String userInfoToWeb = PreferenceUtils.getStringFromFile(this, "tech_shared", "user_info_to_web", "");
        if (!TextUtils.isEmpty(userInfoToWeb)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfoToWeb);
                for (int i = 0, length = judgeAttributes.length; i < length; i++) {
                    jsonObject.put(judgeAttributes[i], params[i]);
                }
                saveToWebUserInfo(jsonObject.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
