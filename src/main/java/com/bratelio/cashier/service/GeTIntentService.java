/*
 * Receives the push SDK's callbacks and mostly just logs them. Transparent message payloads are
 * the only data passed on: the bytes become a string that goes to MessageManager. Notification
 * clicks and payload arrivals are also reported to the analytics helper before they are handled.
 * No state is kept between callbacks.
 */
package com.bratelio.cashier.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.LogUtils;

import account.MessageManager;

public class GeTIntentService extends GTIntentService {

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        LogUtils.logInfoTag(TAG, "onReceiveCommandResult -> " + "msg = " + msg.getAction());
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.logInfoTag(TAG, "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.logInfoTag(TAG, "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // The title, content and package name are logged at error level, and the content is logged
        // again at info level. Nothing else is done with the notification.
        LogUtils.logErrorTag(TAG, "接受到推送下来的通知--");
        LogUtils.logErrorTag(TAG, "title--" + msg.getTitle());// 通知的标题
        LogUtils.logErrorTag(TAG, "content--" + msg.getContent());// 通知的内容
        LogUtils.logErrorTag(TAG, "pkg_name--" + msg.getPkgName());// 包名
        LogUtils.logInfoTag(TAG, "onNotificationMessageArrived -> msg = " + msg.getContent());

    }


    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage data) {
        // The analytics helper is told about the click before it is logged. The click itself is
        // not handled any further here.
        PushAutoTrackHelper.onGeTuiNotificationClicked(data);
        LogUtils.logInfoTag(TAG, "onNotificationMessageClicked -> msg = " + data.getContent());

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        PushAutoTrackHelper.onGeTuiReceiveMessageData(msg);
        byte[] payload = msg.getPayload();

        // The payload is decoded with the platform default charset, because the String constructor
        // is given no charset.
        String dd = new String(payload);

        // MessageManager gets the decoded text as it arrives, before the log line below runs, so
        // an exception thrown here also skips that log.
        MessageManager.getInstance().handlePushJson(context,dd);

        LogUtils.logInfoTag(TAG, "onReceiveMessageData -> msg = " + msg.toString() + dd);
    }


    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        LogUtils.logInfoTag(TAG, "onReceiveOnlineState -> " + "msg = " + b);
    }

}
