/*
 * Checks whether the app may post notifications and opens the system screen where that is
 * switched.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 检测系统通知是否开启，并跳转到本应用的通知设置
 */
public class DeviceChecker {

    public static boolean isNotificationEnabled(Context context) {
        // NotificationManagerCompat gives an answer on older Android versions too.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * From Android 8.0 the app's own notification page opens; older versions open the app details
     * page, where notifications are switched.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The settings screen reads the target package from this extra.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The details screen is chosen through a package: Uri instead of an extra.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }
}
