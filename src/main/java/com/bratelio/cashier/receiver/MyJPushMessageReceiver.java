/*
 * Subclasses the JPush service receiver, adding logging and analytics for connection changes and
 * custom messages. Tag, tag-check and alias results go to TagAliasOperatorHelper before the base
 * class runs. The rest defers to the superclass, apart from getNotification.
 */
package com.bratelio.cashier.receiver;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    private final String tag = "JpushReceiver";
    @Override
    public void onConnected(Context context, boolean b) {
        super.onConnected(context, b);
        LogUtils.logDebugTag(tag,"极光自定义消息——onConnected"+b);
        // Records each connection change as a Sensors event whose value holds the connected flag
        // and a millisecond timestamp, for example "status=true&time=...".
        SensorsEventTracker.getInstance().trackModShowType("极光长链接", "connection", "status=" + b + "&time=" + DateUtils.nowWithMillis());
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Logs the full message before the base class processes it.
        LogUtils.logDebugTag(tag,"极光自定义消息——MyJPushMessageReceiver"+customMessage.toString());
        super.onMessage(context, customMessage);
    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {

        // Returns null instead of building a Notification object here.
        return null;
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper gets the result before the superclass, and so do the check-tag and alias
        // callbacks below.
        TagAliasOperatorHelper.getInstance().handleTagResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().handleCheckTagResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().handleAliasResult(context,jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
