/*
 * Keeps one receiver instance for connectivity broadcasts and fans out each change to registered
 * NetStateObserver objects. Static methods register and unregister that shared instance with a
 * Context and add or remove observers. Observers are told only when the network type differs from
 * the last one seen, and each type maps to a single observer callback.
 */
package com.bratelio.cashier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import netstate.NetStateObserver;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Observers are stored in insertion order and notified in that order.
     */
    private List<NetStateObserver> mObservers = new ArrayList<>();
    /**
     * The starting value of -1 lets the first broadcast notify observers, unless the reported type
     * is also -1.
     */
    private int mType = -1;
    /**
     * Android throws if an unregistered receiver is unregistered, so this flag gates
     * unRegisterReceiver.
     */
    private static boolean isRegister;

    /**
     * The holder class creates the shared instance on first use and makes it thread-safe through
     * class initialization.
     */
    private static class InstanceHolder {
        private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();
    }

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(InstanceHolder.instance,filter);
        isRegister = true;
    }

    public static void unRegisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(InstanceHolder.instance);
            isRegister = false;
        }
    }

    /**
     * 注册观察者
     */
    public static void registerObserver(NetStateObserver observer) {
        if (observer == null) {
            return;
        }
        // The contains check keeps duplicates out, so an observer gets each callback once per
        // change.
        if (!InstanceHolder.instance.mObservers.contains(observer)) {
            InstanceHolder.instance.mObservers.add(observer);
        }
    }
    public static void unRegisterObserver(NetStateObserver observer){
        if (observer == null){
            return;
        }
        if (InstanceHolder.instance.mObservers == null){
            return;
        }
        InstanceHolder.instance.mObservers.remove(observer);
    }

    /**
     * 通知观察者
     * @param networkType 2:Wifi 1:蜂窝网络 其他为不可用
     */
    private void notifyObservers(int networkType) {
        // Example: wifi (2) followed by wifi again is skipped; a following 0 calls
        // onNetworkDisconnected.
        if (mType == networkType) {
            return;
        }
        mType = networkType;
        if (networkType == 2) {
            for (NetStateObserver observer : mObservers) {
                observer.onWifiConnected();
            }
        } else if (networkType == 1) {

            for (NetStateObserver observer : mObservers) {
                observer.onMobileConnected();
            }

        } else {
            for (NetStateObserver observer : mObservers) {
                observer.onNetworkDisconnected();
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // NetworkUtils supplies the type code read by notifyObservers.
            notifyObservers(NetworkUtils.getNetworkType(context));
        }

    }
}
