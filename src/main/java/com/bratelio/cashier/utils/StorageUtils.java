/*
 * Provides a device identifier that is cached in preferences after its first calculation, plus raw
 * IMEI, serial number and external storage checks. getUniqueId concatenates the results of
 * getDeviceId and getSerialNumber and hashes them once.
 */
package com.bratelio.cashier.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 关于系统信息的工具类
 */
public class StorageUtils {

    /**
     * 得到唯一标识
     */
    public static String getUniqueId(Context context) {
        String serialNumber;
        String uniqueId = PreferenceUtils.getStringDefault(context, "UniqueId");
        // The value is computed only when nothing is stored under "UniqueId"; afterwards the
        // stored hash is returned even if the IMEI or serial changes. Without the phone permission
        // the IMEI part is empty, so the hash comes from the serial alone.
        if (TextUtils.isEmpty(uniqueId)) {
            serialNumber = getDeviceId(context) + getSerialNumber();
            uniqueId = HashUtils.hash(serialNumber);
            PreferenceUtils.putDefault(context, "UniqueId", uniqueId);
        }
        return uniqueId;
    }

    /**
     * 设备标识,IMEI
     * <p>
     * 需android.Manifest.permission#READ_PHONE_STATE权限，无权限时返回空串
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId() != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            LogUtils.logError("Requires android.Manifest.permission#READ_PHONE_STATE");
        }
        return deviceId;
    }

    /**
     * 手机设备序列号
     */
    @TargetApi(9)
    public static String getSerialNumber() {
        String serial = "0";
        // Below API 9 the fixed string "0" is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
