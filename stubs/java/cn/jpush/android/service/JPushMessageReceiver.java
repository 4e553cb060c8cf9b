// Stand-in for the JPush SDK's JPushMessageReceiver (cn.jpush.android.service), which no registry
// serves: the base of the app's receiver for the RECEIVE_MESSAGE callback broadcast; it calls the
// callback that the broadcast reports (sent by cn.jpush.android.api.LocalPush / JPushInterface).
// A notification the app builds in getNotification is shown; the other base callbacks do nothing.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.LocalPush;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocalPush.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(LocalPush.EXTRA_KIND);
        Object object = intent.getSerializableExtra(LocalPush.EXTRA_OBJECT);
        if (LocalPush.KIND_MESSAGE.equals(kind)) {
            onMessage(context, (CustomMessage) object);
        } else if (LocalPush.KIND_NOTIFICATION.equals(kind)) {
            NotificationMessage message = (NotificationMessage) object;
            Notification notification = getNotification(context, message);
            if (notification != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.notificationId, notification);
            }
            onNotifyMessageArrived(context, message);
        } else if (LocalPush.KIND_ALIAS.equals(kind)) {
            onAliasOperatorResult(context, (JPushMessage) object);
        } else if (LocalPush.KIND_TAGS.equals(kind)) {
            onTagOperatorResult(context, (JPushMessage) object);
        }
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    /** A notification of the app's own for the message, or null for none. */
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return null;
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
