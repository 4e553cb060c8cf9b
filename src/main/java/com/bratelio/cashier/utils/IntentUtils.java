/*
 * Opens system screens through action or explicit component intents, all launched by start. start
 * adds FLAG_ACTIVITY_NEW_TASK for non-activity contexts and turns any launch failure into a logged
 * false. The vendor methods target fixed component names in vendor settings apps, so they succeed
 * only where that component exists and can be started.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 跳转系统页面：拨号、浏览器，以及各品牌手机的自启动/后台/耗电设置页
 */
public class IntentUtils {

    /**
     * 拉起拨号盘
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the number on the dialer; it does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 用系统浏览器打开
     */
    public static void openUrl(Context context, String url) {
        // If no app can handle the Uri, the failure is only logged.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean jumpXiaomiSettings(Activity activity) {
        // Opens by action name instead of a component, passing this app's package in an extra.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        return start(activity, intent);
    }

    public static boolean jumpHuaweiSettings(Activity activity) {
        return start(activity, component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
    }

    public static boolean jumpOppoSettings(Activity activity) {
        return start(activity, component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"));
    }

    public static boolean jumpVivoSettings(Activity activity) {
        // Targets the same component as jumpVivoAutoStart, but takes an Activity and reports
        // whether the launch worked.
        return start(activity, component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
    }

    public static void jumpXiaomiAutoStart(Context context) {
        start(context, component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    public static void jumpXiaomiPower(Context context) {
        Intent intent = component("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        intent.putExtra("package_name", context.getPackageName());
        // Passes the app's label along with its package name.
        intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        start(context, intent);
    }

    public static void jumpVivoAutoStart(Context context) {
        start(context, component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
    }

    public static void jumpVivoBackground(Context context) {
        start(context, component("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
    }

    public static void jumpVivoPower(Context context) {
        start(context, component("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
    }

    public static void jumpHuaweiPower(Context context) {
        start(context, component("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"));
    }

    /**
     * Builds an explicit intent for one component; whether it resolves is only known when start
     * runs.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    /**
     * 页面不存在（其他品牌或系统版本）时返回 false
     */
    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return false;
        }
    }
}
