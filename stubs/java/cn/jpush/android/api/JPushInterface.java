// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
// No server and no network: init/stop switch local delivery on and off (see LocalPush), and the
// alias and tag calls keep their state here and report their result to the app's
// JPushMessageReceiver as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import cn.jiguang.api.utils.JCollectionAuth;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    static final String TAG = "JPushInterface";
    static boolean debug;
    static boolean running;
    static String alias;
    static final Set<String> tags = new HashSet<>();

    /** Starts delivery, unless the user has refused consent (JCollectionAuth). */
    public static void init(Context context) {
        if (!JCollectionAuth.isAuth()) {
            return;
        }
        running = true;
        if (debug) Log.d(TAG, "init");
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Pushes are no longer delivered until the next init. */
    public static void stopPush(Context context) {
        running = false;
        if (debug) Log.d(TAG, "stopPush");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        LocalPush.callback(context, LocalPush.KIND_ALIAS, new JPushMessage(sequence, alias, null, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        LocalPush.callback(context, LocalPush.KIND_ALIAS, new JPushMessage(sequence, null, null, 0));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.clear();
        JPushInterface.tags.addAll(tags);
        LocalPush.callback(context, LocalPush.KIND_TAGS, new JPushMessage(sequence, null, new HashSet<>(tags), 0));
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.removeAll(tags);
        LocalPush.callback(context, LocalPush.KIND_TAGS, new JPushMessage(sequence, null, new HashSet<>(tags), 0));
    }
}
