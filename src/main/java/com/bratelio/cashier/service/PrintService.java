/*
 * A started service that runs each start intent, one after another, on its own HandlerThread. For
 * the print action it connects a Bluetooth printer and passes it mainHandler. It then parses the
 * "data" extra with Gson and prints receipts, using copy counts from preferences. mainHandler
 * turns messages into a failure toast, an automatic order submission or an EventBus printer
 * status. printType is written on the worker thread and read on the main thread, so status
 * forwarding follows the most recent request. On API 26 and later the service runs in the
 * foreground with a silent notification.
 */
package com.bratelio.cashier.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.HshTicket;
import com.bratelio.cashier.bean.OrderDetail;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.ui.activity.SplashAct;
import com.bratelio.cashier.utils.BluetoothPrinter;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.ReceiptPrinter;
import com.bratelio.cashier.utils.ToastUtils;

import org.xutils.ex.HttpException;

import callback.ResponseCallback;
import eventbus.EventBusHelper;

/**
 * 打印服务
 */
public class PrintService extends Service {


    /**
     * Message code that mainHandler turns into a failure toast. Any code other than this one and
     * MSG_AUTO_ORDER is treated as a printer status.
     */
    private static final int MSG_CONNECT_FAILED = 1;

    /**
     * Accepted values of the "printType" extra. A missing extra reads as 0, which matches none of
     * them and is rejected.
     */
    private static final int PRINT_TYPE_HSH = 0x01;
    private static final int PRINT_TYPE_WSX = 0x02;
    private static final int PRINT_TYPE_HSH_MULTI = 0x03;
    private static final int PRINT_TYPE_OUTER_CARD = 0x04;

    /**
     * mainHandler code whose obj must be a goods JSON string. It triggers handleAutoOrder.
     */
    private static final int MSG_AUTO_ORDER = 0x09;

    /**
     * ServiceHandler acts only on intents with this action; other intents are taken from the queue
     * and ignored.
     */
    public static final String ACTION_PRINT = "com.bratelio.cashier.Printer";
    private static final int NOTIFICATION_ID = 290;
    /**
     * Volatile because the worker thread writes it and handleStatusMessage reads it on the main
     * thread. It holds the type of the latest request, not of the request that caused the status.
     */
    private volatile int printType;

    /**
     * Stays false unless setIntentRedelivery(true) is called, so onStartCommand returns
     * START_NOT_STICKY by default.
     */
    private boolean mRedelivery;
    /**
     * Bound to the main looper, so toasts and EventBus posts from handleMainMessage run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMainMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Only API 26 and later go to the foreground, since getNotification needs the notification
        // channel API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, getNotification());
        }
    }

    private HandlerThread thread;
    private String mName;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Creates the worker thread on first use, and again if the earlier thread has ended. Because
     * onStart calls this first, mServiceHandler is never null when a message is obtained.
     */
    private void createThread() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(mName);
            thread.start();
            mServiceLooper = thread.getLooper();
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }
    }


    /**
     * 重写系统回调
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        createThread();
        // Each start becomes one message, so queued print jobs run in arrival order on the worker
        // thread.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    public PrintService() {
        // The default name becomes the worker thread's name, "PrintService".
        this("PrintService");
    }

    public PrintService(String name) {
        mName = name;
    }

    /**
     * Affects only onStartCommand calls that return after it is set.
     */
    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        onStart(intent, startId);
        // With START_NOT_STICKY, intents still pending are not redelivered if the process is
        // killed.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    @Override
    public void onDestroy() {
        // Ends the worker thread's looper and removes the foreground notification.
        if (thread != null) {
            thread.quitSafely();
        }
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        stopForeground(true);
        super.onDestroy();
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // Dereferences the intent directly, so every queued message must carry a non-null
            // Intent.
            if (ACTION_PRINT.equals(intent.getAction())) {
                handlePrintRequest(intent);
            }
        }
    }

    private void handlePrintRequest(Intent intent) {
        printType = intent.getIntExtra("printType", 0);

        // 验证打印类型
        if (!isValidPrintType(printType)) {
            LogUtils.logErrorTag("PrintService", "无效的打印类型: " + printType);
            return;
        }

        // 初始化打印工具
        if (!BluetoothPrinter.connectPrinter(mainHandler)) {
            LogUtils.logErrorTag("PrintService", "打印工具初始化失败");
            return;
        }

        // 根据类型处理打印
        switch (printType) {
            // HSH and outer-card requests share one routine, so both print payment receipts.
            case PRINT_TYPE_HSH:
            case PRINT_TYPE_OUTER_CARD:
                handleOuterCardPrint(intent);
                break;

            case PRINT_TYPE_HSH_MULTI:
                handleHshMultiPrint(intent);
                break;

            case PRINT_TYPE_WSX:
                handleWsxPrint(intent);
                break;
        }
    }

    private boolean isValidPrintType(int type) {
        return type == PRINT_TYPE_HSH ||
                type == PRINT_TYPE_WSX ||
                type == PRINT_TYPE_HSH_MULTI ||
                type == PRINT_TYPE_OUTER_CARD;
    }

    private void handleOuterCardPrint(Intent intent) {
        String printData = intent.getStringExtra("data");
        if (printData == null || printData.isEmpty()) {
            LogUtils.logErrorTag("PrintService", "外卡打印数据为空");
            // Even with no data, one payment receipt is printed from new HshTicket(4) before
            // returning.
            ReceiptPrinter.printPaymentReceipt(new HshTicket(4));
            return;
        }

        try {
            // 解析数据
            Gson gson = new Gson();
            // Gson returns null for whitespace-only text; malformed JSON throws and is caught
            // below.
            HshTicket hshTicket = gson.fromJson(printData, HshTicket.class);
            if (hshTicket == null) {
                LogUtils.logErrorTag("PrintService", "解析外卡打印数据失败");
                return;
            }

            // Copies come from the "sxp" preferences and default to 1. The first loop prints with
            // isWho as parsed, then isWho is set to 1 for the "print_gk" copies. For example,
            // print_sj=2 and print_gk=1 give three receipts, and 0 skips a loop.
            int sPrintSJ = PreferenceUtils.getIntDefault(Applict.inst(), "sxp", "print_sj", 1);
            for (int i = 0; i < sPrintSJ; i++) {
                ReceiptPrinter.printPaymentReceipt(hshTicket);
            }
            hshTicket.isWho = 1;
            int sPrintGK = PreferenceUtils.getIntDefault(Applict.inst(), "sxp", "print_gk", 1);
            for (int j = 0; j < sPrintGK; j++) {
                ReceiptPrinter.printPaymentReceipt(hshTicket);
            }

        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("PrintService", "解析外卡打印数据异常", e);
        }
    }

    /**
     * Same two-pass copy scheme as handleOuterCardPrint, but it prints refund receipts and prints
     * nothing when data is empty.
     */
    private void handleHshMultiPrint(Intent intent) {
        String printData = intent.getStringExtra("data");
        if (printData == null || printData.isEmpty()) {
            LogUtils.logErrorTag("PrintService", "打印数据为空");
            return;
        }

        try {
            Gson gson = new Gson();
            HshTicket hshTicket = gson.fromJson(printData, HshTicket.class);
            if (hshTicket == null) {
                LogUtils.logErrorTag("PrintService", "解析打印数据失败");
                return;
            }

            LogUtils.logDebugTag("PrintService", "开始多份打印: " + hshTicket.toString());

            int sPrintSJ = PreferenceUtils.getIntDefault(Applict.inst(), "sxp", "print_sj", 1);
            for (int i = 0; i < sPrintSJ; i++) {
                ReceiptPrinter.printRefundReceipt(hshTicket);
            }
            hshTicket.isWho = 1;
            int sPrintGK = PreferenceUtils.getIntDefault(Applict.inst(), "sxp", "print_gk", 1);
            for (int j = 0; j < sPrintGK; j++) {
                ReceiptPrinter.printRefundReceipt(hshTicket);
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("PrintService", "解析打印数据异常", e);
        }
    }

    private void handleWsxPrint(Intent intent) {
        String printData = intent.getStringExtra("data");
        if (printData == null || printData.isEmpty()) {
            LogUtils.logErrorTag("PrintService", "打印数据为空");
            return;
        }
        try {
            // 解析数据
            Gson gson = new Gson();
            // The order ticket is printed once; no preference copy counts apply.
            OrderDetail orderDetail = gson.fromJson(printData, OrderDetail.class);
            if (orderDetail == null) {
                LogUtils.logErrorTag("PrintService", "解析打印数据失败");
                return;
            }
            ReceiptPrinter.printOrderTicket(orderDetail);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("PrintService", "解析打印数据异常", e);
        }
    }

    private void handleHshPrint() {
        // Prints a single refund receipt built from new HshTicket(1), with no parsed data.
        ReceiptPrinter.printRefundReceipt(new HshTicket(1));
    }

    private void handleConnectionFailed() {
        ToastUtils.showCenterToast("连接失败,请确认蓝牙设备可用");
    }

    private void handleMainMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT_FAILED:
                handleConnectionFailed();
                break;

            case MSG_AUTO_ORDER:
                handleAutoOrder(msg);
                break;

            default:
                // Every code except MSG_CONNECT_FAILED and MSG_AUTO_ORDER falls through to status
                // handling.
                handleStatusMessage(msg);
                break;
        }
    }

    private void handleStatusMessage(Message msg) {
        // A status is posted under "PRINTER_STATUS" with msg.what as its value. The post is
        // skipped when the latest request was HSH or HSH_MULTI.
        if (printType != PRINT_TYPE_HSH && printType != PRINT_TYPE_HSH_MULTI) {
            EventBusHelper.getInstance().post(msg.what, "PRINTER_STATUS");
        }
    }

    private void handleAutoOrder(Message msg) {
        // obj must be a String; any other type throws ClassCastException on the main thread.
        String goodsJson = (String) msg.obj;
        // Both callbacks only log, so a failed order is not retried or reported to the user.
        BillRequestHelper helper = new BillRequestHelper(new ResponseCallback() {
            @Override
            public void onReqFailure(int requestCode, HttpException error, String msg) {
                LogUtils.logErrorWithThrowable("PrintService", "自动下单失败: " + msg, error);
            }

            @Override
            public void onReqSuccess(int requestCode, ResponseBean response) {
                LogUtils.logInfoTag("PrintService", "自动下单成功: " + response.toString());
            }
        });
        helper.submitOrder(58, goodsJson);

        // The voice service starts right after the order is submitted, without waiting for the
        // response, and its extras are fixed values.
        Intent voiceIntent = new Intent(this, VoiceAnnounceService.class);
        voiceIntent.putExtra("inMod", "112");
        voiceIntent.putExtra("amt", "112");
        startService(voiceIntent);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private Notification getNotification() {
        NotificationManager
                manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created only when it is absent, so repeated onCreate calls reuse it.
        // IMPORTANCE_NONE keeps the notification silent.
        if (manager.getNotificationChannel("notification_tianque") == null) {
            NotificationChannel channel = new NotificationChannel("notification_tianque", "服务通知",
                    NotificationManager.IMPORTANCE_NONE);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, SplashAct.class);
        // The analytics hooks run before and after getActivity so the helper can record this
        // PendingIntent. Tapping the notification opens SplashAct.
        PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pi,
                this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "notification_tianque")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setContentText("会生活后台服务")
                .setShowWhen(false)
                .build();
        return notification;

    }

}
