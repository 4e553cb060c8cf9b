/*
 * Logs whether the device has connectivity whenever a connectivity-change broadcast arrives, after
 * reporting the broadcast to the Sensors push tracker.
 */
package com.bratelio.cashier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.LogUtils;

public class NetworkReceiver extends BroadcastReceiver {
    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
        // The context is kept in a protected field so subclasses can use it.
        this.mContext = context;
        String action = intent.getAction();
         if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
             // The logged flag negates the "noConnectivity" extra, which defaults to false, so a
             // missing extra logs true.
             LogUtils.logDebugTag("ZZZ","网络变化"+!intent.getBooleanExtra("noConnectivity",false));
        }
    }

}
