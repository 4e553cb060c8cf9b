/*
 * One method per resulting state: Wi-Fi, mobile data, or no connection.
 */
package netstate;

/**
 * 网络状态变化的观察者，由NetworkChangeReceiver在网络类型改变时通知
 */
public interface NetStateObserver {

    void onWifiConnected();

    void onMobileConnected();

    void onNetworkDisconnected();
}
