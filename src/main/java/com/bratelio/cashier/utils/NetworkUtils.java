/*
 * Reports connectivity from the ConnectivityManager's active network; a missing service or no
 * active network counts as offline.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Having a network is not enough; it must also be connected.
        return info != null && info.isConnected();
    }

    /**
     * @return 2:Wifi 1:蜂窝网络 0:不可用
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only Wi-Fi and mobile types are mapped to codes.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        // A connected network of any other type, such as Ethernet, returns 0, the same as offline.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
    }
}
