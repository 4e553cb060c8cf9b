/*
 * Turns incoming push payloads into voice announcements, automatic receipt printing, event-bus
 * posts and system notifications. Payloads arrive through handlePushJson, which unwraps a JSON
 * envelope and dispatches on pushType, or directly through handleMessageCenterPush and
 * handleCustomMessage. Each handler parses the extra JSON into a TransResult with Gson and passes
 * it through shouldNotify first. That check needs a logged-in user, a matching alias and an id
 * that RepeatIdManager has not just seen. Message-center pushes then pick a voice or print action
 * by msgType and scene, and end with a notification whose tap target follows the same msgType
 * rules as onNotificationClicked.
 */
package account;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.service.PrintService;
import com.bratelio.cashier.service.VoiceAnnounceService;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.LogUtils;

import api.ApiConfig;

import eventbus.EventBusHelper;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    /**
     * Holds the instance made on the first getInstance call; every later call returns it.
     */
    public static MessageManager instance;

    public MessageManager() {
        new Vector<>();
    }

    /**
     * 判断是否应该通知
     * @param alias  消息接收用户
     * @param repeatId 指定消息Id
     * @return  false表示不应该提示，true表示应该提示
     */
    private boolean shouldNotify(List<String> alias, String repeatId) {
        // Stays false when no user is logged in, so such pushes are dropped before any sound,
        // print or notification.
        boolean result = false;
        UserInfo userInfo = Applict.inst().getUserInfo();
        // 用户没有登录时不提示推送
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            String currentUserId = userInfo.userId;
            // A null alias list targets everyone, so match stays true. The repeat lookup below
            // runs for every logged-in push, even when match is false, so an unmatched push still
            // records or clears its id in RepeatIdManager.
            boolean match = true;
            // 这次推送的目标人群不为空，并且目标人群不包含当前userId，tag也不包含ALL，则不提示
            if (alias != null) {
                // Example: alias ["u1","u2"] with current user u3 gives false; ["all"] gives true
                // for any logged-in user.
                match = alias.contains(currentUserId) || alias.contains("all");
            }
            //查找指定Id是否重复
            boolean repeat = RepeatIdManager.getInstance().toggleId(repeatId);
            // 只有当前账号匹配，消息没有重复，才允许提示
            if (match && !repeat) {
                // A repeatId seen once is accepted, the second copy is rejected and removed, so a
                // third copy is accepted again.
                result = true;
            }
        }
        return result;
    }

    /**
     * Parses extra again and builds the tap intent. msgType 4 gets an Intent with no target
     * component; every other type opens FrgActivity hosting WebFrg, with a URL chosen by msgType.
     */
    private void showNotification(Context context, String extra, String title, String content) {
        TransResult transResult = new Gson().fromJson(extra, TransResult.class);
        // Used as both the notification id and the PendingIntent request code, so
        // cancelNotification must be given this same value; two payloads with equal hash codes
        // replace each other's notification.
        int notifyId = transResult.hashCode();
        Intent intent;
        if (transResult.msgType == 4) {
            intent = new Intent();
        } else {
            intent = new Intent(context, FrgActivity.class);
            Bundle bundle = new Bundle();
            if (transResult.msgType == 1 || 8 == transResult.msgType) {
                String bookingMerchChlNo = "";
                // creDt is the first 8 characters of payDate, and only when payDate is longer than
                // 8. A 14-character payDate gives its first 8 characters; a payDate of exactly 8
                // characters gives an empty creDt.
                if (!TextUtils.isEmpty(transResult.payDate) && transResult.payDate.length() > 8) {
                    bookingMerchChlNo = transResult.payDate.substring(0, 8);
                }

                // With uuid "u1" and payType "p" this gives
                // ORDER_DETAIL_URL?uuid=u1&payType=p&creDt=..., and a null uuid or payType is
                // concatenated as the text null.
                bundle.putStringArray("fragment_extra", new String[]{ApiConfig.UrlConstants.ORDER_DETAIL_URL + "?uuid=" + transResult.uuid + "&payType=" + transResult.payType + "&creDt=" + bookingMerchChlNo});
                intent.putExtra("fragment_flag", true);
            } else if (transResult.msgType == 3) {
                UserInfo userInfo = Applict.inst().getUserInfo();
                if (userInfo != null) {
                    // roleName is appended with a leading &, so it only forms a valid query
                    // parameter when msgUrl already contains a query string; with no user the URL
                    // is used unchanged.
                    bundle.putStringArray("fragment_extra", new String[]{transResult.msgUrl + "&roleName=" + userInfo.roleId});
                } else {
                    bundle.putStringArray("fragment_extra", new String[]{transResult.msgUrl});
                }
                intent.putExtra("fragment_flag", true);
            } else if (transResult.msgType == 2 || transResult.msgType == 5) {
                bundle.putStringArray("fragment_extra", new String[]{transResult.msgUrl});
                intent.putExtra("fragment_flag", true);
            }
            // For msgType values other than 1, 2, 3, 5 and 8 the bundle has no fragment_extra and
            // fragment_flag is unset, but WebFrg is still named as the fragment to show.
            intent.putExtra("fragment_classname", WebFrg.class.getName());
            intent.putExtra("fragment_args", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only when missing. An existing channel keeps its stored settings,
        // and its id must match the one given to the builder below. It is not the services' silent
        // channel, so messages are seen.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "notification_message";
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ONE_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "服务通知", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The tracking helper is given the same context, request code, intent and flags as
        // getActivity, before and after that call, and onNotify follows notify, so these calls
        // must change together with the real ones.
        PushAutoTrackHelper.hookIntentGetActivity(context, notifyId, intent, 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, notifyId, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_message");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setChannelId("notification_message");
        // Vibration and sound defaults only take effect below API 26; from 26 on, the channel's
        // settings decide.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        notificationManager.notify(notifyId, notification);
        PushAutoTrackHelper.onNotify(notificationManager,notifyId, notification);
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Starts the announcement only when push_escaporder in tech_shared is on, which defaults to
     * off; inMod is a fixed code rather than the payload's own.
     */
    private void playEscapeVoice(Context context, TransResult transResult) {
        if (PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_escaporder", false)) {
            Intent alertService = new Intent(context, VoiceAnnounceService.class);
            alertService.putExtra("amt", transResult.amt);
            alertService.putExtra("inMod", "222");
            ContextCompat.startForegroundService(context, alertService);
        }
    }

    /**
     * Same pattern as the other play methods, but its switch PLAY_FOOD_NEW_ORDER defaults to on.
     */
    private void playNewOrderVoice(Context context, TransResult transResult) {
        if (PreferenceUtils.getBooleanFromFile(context, "tech_shared", "PLAY_FOOD_NEW_ORDER", true)) {
            Intent alertService = new Intent(context, VoiceAnnounceService.class);
            alertService.putExtra("amt", transResult.amt);
            alertService.putExtra("inMod", "333");
            ContextCompat.startForegroundService(context, alertService);
        }
    }

    /**
     * The first two literal device types each have their own switch (push_skd defaults off,
     * push_CJ on); any other deviceType, null included, uses push_trans. Unlike the other play
     * methods, it forwards the payload's own inMod.
     */
    private void playDeviceVoice(Context context, TransResult transResult) {
        boolean playVoice = true;
        if ("收款单".equals(transResult.deviceType)) {
            playVoice = PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_skd", false);
        } else if ("场景缴费".equals(transResult.deviceType)) {
            playVoice = PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_CJ", true);
        } else {
            playVoice = PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_trans", true);
        }
        if (playVoice) {
            Intent alertService = new Intent(context, VoiceAnnounceService.class);
            alertService.putExtra("amt", transResult.amt);
            alertService.putExtra("inMod", transResult.inMod);
            ContextCompat.startForegroundService(context, alertService);
        }
    }

    /**
     * Shares push_trans with ordinary transactions, recharge and msgType 5, so turning that switch
     * off silences all of them.
     */
    private void playBalanceVoice(Context context, TransResult transResult) {
        if (PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_trans", true)) {
            Intent alertService = new Intent(context, VoiceAnnounceService.class);
            alertService.putExtra("amt", transResult.amt);
            alertService.putExtra("inMod", "balance_consume");
            ContextCompat.startForegroundService(context, alertService);
        }
    }

    /**
     * Triggered by msgType 8 with scene "02"; it is gated by the same push_trans switch as balance
     * announcements.
     */
    private void playRechargeVoice(Context context, TransResult transResult) {
        if (PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_trans", true)) {
            Intent alertService = new Intent(context, VoiceAnnounceService.class);
            alertService.putExtra("amt", transResult.amt);
            alertService.putExtra("inMod", "recharge");
            ContextCompat.startForegroundService(context, alertService);
        }
    }


    /**
     * uid must be the id given to notify, which for showNotification is the TransResult hash code.
     */
    public void cancelNotification(Context context, int uid) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(uid);
    }

    /**
     * 通知被点击后操作：跳转
     * @param context
     * @param bundle
     */
    public void onNotificationClicked(Context context, Bundle bundle) {
        // Reads the payload from the JPush extra key; this handler receives only that payload,
        // with no title or content.
        String pushMessage = bundle.getString("cn.jpush.android.EXTRA");
        LogUtils.logErrorTag("MessageManager", "用户点击打开了通知" + pushMessage);

        TransResult transResult = new Gson().fromJson(pushMessage, TransResult.class);
        // msgType 4 opens nothing on tap, matching the intent with no target that showNotification
        // builds for that type.
        if (transResult.msgType == 4) {
            return;
        }
        Intent i = new Intent(context, FrgActivity.class);
        Bundle bundle1 = new Bundle();
        // The branches come in a different order from showNotification, but msgType 1 and 8 build
        // the same order-detail URL there as well.
        if (transResult.msgType == 1) {
            String bookingMerchChlNo = "";
            if (!TextUtils.isEmpty(transResult.payDate) && transResult.payDate.length() > 8) {
                bookingMerchChlNo = transResult.payDate.substring(0, 8);
            }
            bundle1.putStringArray("fragment_extra", new String[]{ApiConfig.UrlConstants.ORDER_DETAIL_URL + "?uuid=" + transResult.uuid + "&payType=" + transResult.payType + "&creDt=" + bookingMerchChlNo});
            i.putExtra("fragment_flag", true);
        } else if (transResult.msgType == 3) {
            UserInfo userInfo = Applict.inst().getUserInfo();
            if (userInfo != null) {
                bundle1.putStringArray("fragment_extra", new String[]{transResult.msgUrl + "&roleName=" + userInfo.roleId});
            } else {
                bundle1.putStringArray("fragment_extra", new String[]{transResult.msgUrl});
            }
            i.putExtra("fragment_flag", true);
        } else if (transResult.msgType == 2 || transResult.msgType == 5) {
            bundle1.putStringArray("fragment_extra", new String[]{transResult.msgUrl});
            i.putExtra("fragment_flag", true);
        } else if (8 == transResult.msgType) {
            String bookingMerchChlNo = "";
            if (!TextUtils.isEmpty(transResult.payDate) && transResult.payDate.length() > 8) {
                bookingMerchChlNo = transResult.payDate.substring(0, 8);
            }
            bundle1.putStringArray("fragment_extra", new String[]{ApiConfig.UrlConstants.ORDER_DETAIL_URL + "?uuid=" + transResult.uuid + "&payType=" + transResult.payType + "&creDt=" + bookingMerchChlNo});
            i.putExtra("fragment_flag", true);
        }
        // Other msgType values still start FrgActivity with WebFrg, just without fragment_extra.
        i.putExtra("fragment_classname", WebFrg.class.getName());
        i.putExtra("fragment_args", bundle1);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started straight from the given context, which is why FLAG_ACTIVITY_NEW_TASK is set
        // above.
        context.startActivity(i);
    }

    /**
     * Handles silent data pushes: after the shouldNotify gate only customMsgType 2 acts, and no
     * notification is ever shown on this path.
     */
    public void handleCustomMessage(Context context, String tag, String extra) {
        TransResult transResult = new Gson().fromJson(extra, TransResult.class);
        LogUtils.logWarnTag("MessageManager", tag + "====自定义消息---解析后" + transResult.toString());
        if (!shouldNotify(transResult.alias, transResult.repeatId)) {
            return;
        }
        if (transResult.customMsgType == 2) {
            //收到了实时交易数据
            Applict.inst().addPushTradeInf(transResult);
            EventBusHelper.getInstance().register(this);
            // The trade is stored on the application first, then posted to subscribers of the
            // PUSH_DATA tag.
            EventBusHelper.getInstance().post(transResult,"PUSH_DATA");
            //自动打印
            boolean autoPrint = PreferenceUtils.getBooleanFromFile(context, "sxp", "print_auto", false);
            // Auto-print needs both the print_auto switch in sxp and a saved printer name.
            if (autoPrint && !TextUtils.isEmpty(PreferenceUtils.getStringFromFile(context, "sxp", "myPrinter", ""))) {
                try {
                    // The raw extra is reparsed so that display fields can overwrite the keys the
                    // printer reads: payTimeStr, payTypeStr and payWayStr replace payTime, payType
                    // and payWay, deviceType is copied to deviceName, and terminalNo to trmNo.
                    JSONObject jsonObject = new JSONObject(extra);
                    // Print type 3 is used unless specifyCode contains foreignCardEng, which
                    // switches it to 4.
                    int printerType = 3;
                    if (jsonObject.has("payTimeStr")) {
                        jsonObject.put("payTime", jsonObject.getString("payTimeStr"));
                    }
                    if (jsonObject.has("payTypeStr")) {
                        jsonObject.put("payType", jsonObject.getString("payTypeStr"));
                    }
                    if (jsonObject.has("payWayStr")) {
                        jsonObject.put("payWay", jsonObject.getString("payWayStr"));
                    }
                    if (jsonObject.has("deviceType")) {
                        jsonObject.put("deviceName", jsonObject.getString("deviceType"));
                    }
                    if (jsonObject.has("terminalNo")) {
                        jsonObject.put("trmNo", jsonObject.getString("terminalNo"));
                    }
                    if (jsonObject.has("specifyCode")) {
                        String specifyCode = jsonObject.getString("specifyCode");
                        if (!TextUtils.isEmpty(specifyCode)) {
                            if (specifyCode.contains("foreignCardEng")) {
                                printerType = 4;
                            }
                        }
                    }
                    String printData = jsonObject.toString();
                    LogUtils.logWarnTag("MessageManager", "print------" + printData);
                    LogUtils.logErrorTag("打印小票-推送", printData);
                    Intent intent = new Intent(context, PrintService.class);
                    intent.putExtra("printType", printerType);
                    intent.putExtra("data", printData);
                    intent.setAction("com.bratelio.cashier.Printer");
                    ContextCompat.startForegroundService(context, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * pushType 1 routes jPushSubForm, title and content to handleMessageCenterPush; pushType 2
     * routes jPushSubForm to handleCustomMessage. Any other pushType, or none, is ignored.
     * getString throws when a key is absent, so a type-1 envelope without a title drops the whole
     * push here.
     */
    public void handlePushJson(Context context, String pushJson) {
        try {
            JSONObject jsonObject = new JSONObject(pushJson);
            if (jsonObject.has("pushType")) {
                int pushType = jsonObject.getInt("pushType");
                if (pushType == 1) {
                    this.handleMessageCenterPush("个推", context, jsonObject.getString("jPushSubForm"), jsonObject.getString("title"), jsonObject.getString("content"));
                } else if (pushType == 2) {
                    this.handleCustomMessage(context, "个推", jsonObject.getString("jPushSubForm"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logErrorTag("MessageManager", "数据解析异常");
        }
    }



    /**
     * Gated like handleCustomMessage, then plays a sound or prints according to msgType, and
     * always ends by showing a notification.
     */
    public void handleMessageCenterPush(String tag, Context context, String extra, String title, String content) {
        TransResult transResult = new Gson().fromJson(extra, TransResult.class);
        LogUtils.logWarnTag("MessageManager", tag + "===消息中心通知，解析后" + transResult.toString());
        if (!shouldNotify(transResult.alias, transResult.repeatId)) {
            return;
        }
        // Tracking runs only for pushes that passed the gate, before any sound or print.
        SensorsEventTracker.getInstance().trackPageShowWithType(tag, extra);
        if (transResult.msgType == 1) {
            playDeviceVoice(context, transResult);
        } else if (transResult.msgType == 3) {
            // Scene "03" follows the device voice rules; scene "01" is a new order; any other
            // scene plays nothing but still gets a notification.
            if ("03".equals(transResult.scene)) {
                playDeviceVoice(context, transResult);
            } else if ("01".equals(transResult.scene)) {
                //来单啦
                try {
                    // This announcement ignores every preference switch, unlike the play methods,
                    // and passes fixed amt and inMod codes.
                    Intent intent = new Intent(context, VoiceAnnounceService.class);
                    intent.putExtra("amt", "111");
                    intent.putExtra("inMod", "111");
                    ContextCompat.startForegroundService(context, intent);
                    // orderInfo is printed with print type 2 only when auto_rcv_ord is on and a
                    // printer is saved; a missing orderInfo key throws into the inner catch after
                    // the announcement has already started.
                    boolean isPrintOrder = PreferenceUtils.getBooleanFromFile(context, "tech_shared", "auto_rcv_ord", false);
                    if (isPrintOrder) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(extra);
                            String orderInfo = jsonObject.getString("orderInfo");
                            String curPrint = PreferenceUtils.getStringFromFile(context, "sxp", "myPrinter", "");
                            if (!TextUtils.isEmpty(orderInfo) && !TextUtils.isEmpty(curPrint)) {
                                Intent printIntent = new Intent(context, PrintService.class);
                                printIntent.putExtra("printType", 2);
                                printIntent.putExtra("data", orderInfo);
                                printIntent.setAction("com.bratelio.cashier.Printer");
                                ContextCompat.startForegroundService(context, printIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure here is logged and swallowed, so the notification below is still
                    // shown.
                    e.printStackTrace();
                }
            }
        } else if (transResult.msgType == 4) {
            playEscapeVoice(context, transResult);
        } else if (transResult.msgType == 5) {
            // msgType 5 is gated by push_trans and announced with its own fixed inMod code.
            if (PreferenceUtils.getBooleanFromFile(context, "tech_shared", "push_trans", true)) {
                Intent alertService = new Intent(context, VoiceAnnounceService.class);
                alertService.putExtra("amt", transResult.amt);
                alertService.putExtra("inMod", "223");
                ContextCompat.startForegroundService(context, alertService);
            }
        } else if (transResult.msgType == 2) {
            // msgType 2 plays no sound; it only asks message-list subscribers to refresh.
            EventBusHelper.getInstance().post(1, "REFRESH_MESSAGE");
            EventBusHelper.getInstance().post("UPDATE_MSG_QUICK_MESSAGE", "UPDATE_MSG_QUICK_MESSAGE");
        } else if (transResult.msgType == 8) {
            LogUtils.logErrorTag("msgTpye 8", transResult.scene + " " + transResult.amt + " " + transResult.inMod);
            // Scene "02" announces a recharge and "01" a balance payment; any other scene is
            // silent.
            if ("02".equals(transResult.scene)) {
                playRechargeVoice(context, transResult);
            } else if ("01".equals(transResult.scene)) {
                playBalanceVoice(context, transResult);
            }
        } else if (transResult.msgType == 9) {
            //来单啦
            LogUtils.logErrorTag("msgTpye 9", transResult.scene + " " + transResult.amt + " " + transResult.inMod);
            playNewOrderVoice(context, transResult);
        }
        // Reached for every msgType that passed the gate, including msgType 2 and types with no
        // branch above.
        this.showNotification(context, extra, title, content);
    }
}
