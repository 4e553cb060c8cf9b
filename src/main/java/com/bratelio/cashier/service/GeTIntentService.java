package com.bratelio.cashier.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.Logger;

import account.MessageManager;

/**
 * Receives Getui SDK callbacks. Only pass-through messages are acted on; every other callback just
 * logs.
 */
public class GeTIntentService extends GTIntentService {

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Logger.logInfoTag(TAG, "onReceiveCommandResult -> " + "msg = " + msg.getAction());
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.logInfoTag(TAG, "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.logInfoTag(TAG, "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.logErrorTag(TAG, "接受到推送下来的通知--");
        Logger.logErrorTag(TAG, "title--" + msg.getTitle());// 通知的标题
        Logger.logErrorTag(TAG, "content--" + msg.getContent());// 通知的内容
        Logger.logErrorTag(TAG, "pkg_name--" + msg.getPkgName());// 包名
        Logger.logInfoTag(TAG, "onNotificationMessageArrived -> msg = " + msg.getContent());

    }


    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage data) {
        PushAutoTrackHelper.onGeTuiNotificationClicked(data);
        Logger.logInfoTag(TAG, "onNotificationMessageClicked -> msg = " + data.getContent());

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Tracking runs first, so the event is recorded even if decoding or handling below throws.
        PushAutoTrackHelper.onGeTuiReceiveMessageData(msg);
        byte[] payload = msg.getPayload();

        // Decodes with the platform default charset, which is UTF-8 on Android. A null payload
        // makes this constructor throw, so nothing is handled or logged.
        String dd = new String(payload);

        MessageManager.getInstance().handlePushJson(context,dd);

        // Logged after handling, so a throw from handlePushJson skips this line.
        Logger.logInfoTag(TAG, "onReceiveMessageData -> msg = " + msg.toString() + dd);
    }


    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Logger.logInfoTag(TAG, "onReceiveOnlineState -> " + "msg = " + b);
    }

}
