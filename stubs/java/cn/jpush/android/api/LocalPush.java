// Part of the JPush SDK stand-in (no registry serves the SDK): the local entry point that gives
// the app a push on this machine, in place of the SDK's server connection. It sends the
// broadcasts the SDK sends: the action broadcasts (MESSAGE_RECEIVED, NOTIFICATION_RECEIVED,
// NOTIFICATION_OPENED) with the extras the app's receiver reads, and the RECEIVE_MESSAGE callback
// broadcast that the app's JPushMessageReceiver turns into onMessage / onNotifyMessageArrived /
// alias and tag results. Each broadcast is limited to the app's package and has it as category.
// A test calls e.g. LocalPush.customMessage(app, "", "{\"customMsgType\":2,...}") and then lets
// the main looper run.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public class LocalPush {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Extras of the RECEIVE_MESSAGE callback broadcast: what it reports, and the message object. */
    public static final String EXTRA_KIND = "cn.jpush.android.local.KIND";
    public static final String EXTRA_OBJECT = "cn.jpush.android.local.OBJECT";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_TAGS = "tags";

    /** A custom message; false (and nothing sent) while push is not initialised or is stopped. */
    public static boolean customMessage(Context context, String message, String extras) {
        if (!JPushInterface.running) {
            return false;
        }
        send(context, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        callback(context, KIND_MESSAGE, new CustomMessage(message, extras));
        return true;
    }

    /** A notification that arrived; false (and nothing sent) while push is not initialised or is stopped. */
    public static boolean notification(Context context, int id, String title, String alert, String extras) {
        if (!JPushInterface.running) {
            return false;
        }
        send(context, notificationIntent(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, title, alert, extras));
        callback(context, KIND_NOTIFICATION, new NotificationMessage(id, title, alert, extras));
        return true;
    }

    /** The user opened a notification delivered earlier. */
    public static void openNotification(Context context, int id, String title, String alert, String extras) {
        send(context, notificationIntent(JPushInterface.ACTION_NOTIFICATION_OPENED, id, title, alert, extras));
    }

    static void callback(Context context, String kind, Serializable object) {
        send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, kind).putExtra(EXTRA_OBJECT, object));
    }

    private static Intent notificationIntent(String action, int id, String title, String alert, String extras) {
        return new Intent(action)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
    }

    private static void send(Context context, Intent intent) {
        String pkg = context.getPackageName();
        intent.setPackage(pkg).addCategory(pkg);
        if (JPushInterface.debug) Log.d(JPushInterface.TAG, "broadcast " + intent.getAction());
        context.sendBroadcast(intent);
    }
}
