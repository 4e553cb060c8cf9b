/*
 * Receives JPush broadcasts and routes each one by its action. Custom messages and arriving
 * notifications have their extras JSON rewritten to carry an "alias" array before going to
 * MessageManager. Opened notifications are handed to MessageManager unchanged, and registration
 * IDs are only logged. The alias rewrite is the same in both paths: an "alias" array inside a
 * nested "jsonExtras" object replaces the top-level one; otherwise the top level gets ["all"].
 */
package com.bratelio.cashier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.MessageManager;

public class JpushReceiver extends BroadcastReceiver {
    private final String tag = "JpushReceiver";
    /**
     * Passes the broadcast's extras straight to MessageManager as the click handler, with no
     * parsing here.
     */
    private void openNotification(Context context, Bundle bundle) {
        MessageManager.getInstance().onNotificationClicked(context,bundle);
    }

    /**
     * Normalizes the notification's extras, cancels the shown notification by its ID, then hands
     * the JSON, title and alert text to the message center.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String content = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, content);
        String ali = bundle.getString(JPushInterface.EXTRA_ALERT);
        DateUtils.getNowTime();
        JSONObject json = null;
        try {
            JSONArray jsonArray;
            // Example: {"jsonExtras":{"alias":["a1"]}} becomes
            // {"jsonExtras":{...},"alias":["a1"]}, while {"k":1} becomes {"k":1,"alias":["all"]}.
            json = new JSONObject(str);
            if (json.has("jsonExtras")){
                JSONObject jsonObject =   json.getJSONObject("jsonExtras");
                if (jsonObject.has("alias")) {
                    // Removing first clears any top-level alias, so only the nested array is kept.
                    json.remove("alias");
                    json.put("alias", jsonObject.getJSONArray("alias"));
                } else {
                    jsonArray=new JSONArray();
                    jsonArray.put("all");
                    json.put("alias",jsonArray);
                }
            } else {
                jsonArray=new JSONArray();
                jsonArray.put("all");
                json.put("alias",jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String nId = JPushInterface.EXTRA_NOTIFICATION_ID;
        int id = bundle.getInt(nId);
        // The ID comes from the same bundle, so the notification the SDK just posted is the one
        // removed.
        MessageManager.getInstance().cancelNotification(context,id);
        MessageManager.instance.handleMessageCenterPush("极光",context,json.toString(),content,ali);
    } ;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Reports the broadcast to the Sensors SDK push tracker before any handling.
        PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
        Bundle bundle = intent.getExtras();
        LogUtils.logDebugTag(tag,intent.getAction());
        try {
            // Each action is matched against the JPush constants; actions matching none of the
            // four are ignored after being logged.
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                LogUtils.logDebugTag(tag,"接受到推送下来的自定义消息"+extras);

                JSONObject json = null;
                try {
                    json = new JSONObject(extras);
                    JSONArray jsonArray;
                    if (json.has("jsonExtras")){
                        JSONObject jsonObject =   json.getJSONObject("jsonExtras");
                        if (jsonObject.has("alias")) {
                            json.remove("alias");
                            json.put("alias", jsonObject.getJSONArray("alias"));
                        } else {
                            jsonArray=new JSONArray();
                            jsonArray.put("all");
                            json.put("alias",jsonArray);
                        }
                    }else {
                        jsonArray=new JSONArray();
                        jsonArray.put("all");
                        json.put("alias",jsonArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The custom message goes on with the same alias rewrite as notifications, through
                // handleCustomMessage instead of handleMessageCenterPush.
                MessageManager.getInstance().handleCustomMessage(context,"极光",json.toString());
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                LogUtils.logDebugTag(tag,"接受到推送下来的通知--");
                receivingNotification(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                openNotification(context, bundle);
            } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // The registration ID is only written to the debug log and is not stored.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtils.logDebugTag(tag,"注册结果--"+regId);
            }
        } catch (Exception e) {}
    }
}
