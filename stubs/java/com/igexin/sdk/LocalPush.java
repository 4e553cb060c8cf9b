// Part of the GeTui SDK stand-in (no registry serves the SDK): the local entry point that gives
// the app a push on this machine, in place of the SDK's server connection. Each call hands the
// message to the app's GTIntentService subclass the way the SDK's callback does, on the main
// thread (at once when called there). A test calls e.g.
// LocalPush.transmit(app, "{\"jPushSubForm\":...}".getBytes(StandardCharsets.UTF_8)) after the app
// has called PushManager.initialize.
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class LocalPush {

    /** A pass-through message; false (nothing delivered) before PushManager.initialize. */
    public static boolean transmit(Context context, final byte[] payload) {
        return PushManager.getInstance().deliver(context, new PushManager.Callback() {
            @Override
            public void call(GTIntentService service, Context context) {
                service.onReceiveMessageData(context, new GTTransmitMessage(payload));
            }
        });
    }

    /** A notification that arrived; false before PushManager.initialize. */
    public static boolean notificationArrived(Context context, final String title, final String content) {
        return PushManager.getInstance().deliver(context, new PushManager.Callback() {
            @Override
            public void call(GTIntentService service, Context context) {
                service.onNotificationMessageArrived(context, new GTNotificationMessage(title, content, context.getPackageName()));
            }
        });
    }

    /** The user clicked a notification; false before PushManager.initialize. */
    public static boolean notificationClicked(Context context, final String title, final String content) {
        return PushManager.getInstance().deliver(context, new PushManager.Callback() {
            @Override
            public void call(GTIntentService service, Context context) {
                service.onNotificationMessageClicked(context, new GTNotificationMessage(title, content, context.getPackageName()));
            }
        });
    }
}
