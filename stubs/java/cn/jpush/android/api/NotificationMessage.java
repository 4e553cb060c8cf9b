// Stand-in for the JPush SDK's NotificationMessage (cn.jpush.android.api), which no registry
// serves: a notification as JPushMessageReceiver.onNotifyMessageArrived gets it.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    public NotificationMessage(int notificationId, String notificationTitle, String notificationContent, String notificationExtras) {
        this.notificationId = notificationId;
        this.notificationTitle = notificationTitle;
        this.notificationContent = notificationContent;
        this.notificationExtras = notificationExtras;
    }
}
