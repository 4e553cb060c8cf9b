/*
 * Runs a live trade-listening screen. It loads today's trades page by page and today's totals over
 * HTTP. While the screen is resumed it keeps a WebSocket to the same server open, putting each
 * pushed trade at the top and updating the count and amount tickers. A weak-referenced Handler
 * carries work onto the main thread: message 100 ticks the clock, 200 checks the connection, 300
 * delivers a pushed trade and 400 shows a toast. The volatile isResumedState flag, set in onResume
 * and cleared in onPause, is read on pool threads to decide whether a socket may stay open and
 * whether checks keep being scheduled. The newest trade is kept in mFirstData and drawn in a
 * separate header container; mDataList holds the older rows.
 */
package com.bratelio.cashier.ui.bill;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.BaseApplication;
import com.bratelio.cashier.bean.PageResult;
import com.bratelio.cashier.bean.TotalSummary;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.TranQueryInfo;
import com.bratelio.cashier.bean.TradeRecordBean;
import com.bratelio.cashier.receiver.NetworkChangeReceiver;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.adapter.BillViewBinder;
import com.bratelio.cashier.ui.dialog.ListenBillDetailDialog;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.PayViewUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;

import org.java_websocket.client.WebSocketClient;

import org.java_websocket.drafts.Draft_6455;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.ssl.SSLParameters;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import org.java_websocket.handshake.ServerHandshake;

import api.ApiConfig;
import netstate.NetStateObserver;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 听单模式 界面
 */
@ContentView(R.layout.activity_bill_listen)
public class BillListenActivity extends BaseActivity {
    @ViewInject(R.id.tv_empty)
    private TextView mTvEmpty;
    @ViewInject(R.id.recycle_view)
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with the adapter, so notifyDataSetChanged after a change here redraws it. It never
     * holds the newest trade: that one lives in mFirstData and the header views.
     */
    private final List<TradeRecordBean> mDataList = new ArrayList<>();
    private BillTodayListAdapter mAdapter;
    /**
     * Toggled by the eye button; false swaps the ticker totals for masked fields whose asterisks
     * match the length of the hidden text.
     */
    private boolean isShowData = true;
    @ViewInject(R.id.iv_is_show_data)
    private ImageView mIvIsShowData;
    @ViewInject(R.id.tv_sum_count_hide)
    private EditText mTvSumCountHide;
    @ViewInject(R.id.tv_sum_count)
    private TickerView mTvSumCount;
    @ViewInject(R.id.tv_sum_money_hide)
    private EditText mTvSumMoneyHide;
    @ViewInject(R.id.tv_sum_money)
    private TickerView mTvSumMoney;
    @ViewInject(R.id.breathe)
    private ImageView mIvBreathe;
    /**
     * One-based page sent by initData. Load-more raises it; a failed list request lowers it again,
     * never below 1; refresh, resume and the event-bus reload set it back to 1.
     */
    private int pageNum = 1;
    /**
     * The list response handler compares with a literal 20 rather than this field, so both must
     * change together.
     */
    private int pageSize = 20;
    /**
     * Today's compact date, equal to endDate; addData compares it with the current date to notice
     * that a new day has begun.
     */
    private String startDate = "";
    private String endDate = "";
    private MyHandler mHandler;
    private TextView mTvTime;
    /**
     * Holds only the most recent pool task; onDestroy cancels that one.
     */
    private Future<?> submit;
    private RelativeLayout mRlContainer;
    /**
     * Newest trade by payTimeStamp, shown in mRlContainer above the list; null when the first page
     * came back empty.
     */
    private TradeRecordBean mFirstData;
    ObjectAnimator transAniX;
    ObjectAnimator transAniOldX;
    private ObjectAnimator alpha;
    AnimatorSet set;
    private GifDrawable gifFromPath;
    private GifImageView mIvListenNewBill;
    private boolean isPlayAnima;
    private LinearLayout mLlExitListen;
    @ViewInject(R.id.ll_is_show_data)
    private LinearLayout mLlIsShowData;
    private LinearLayout mLlRefresh;

    ///总订单数量
    private int count;
    /// 总金额
    private BigDecimal amt = new BigDecimal(0);

    private AlertDialog alertDialog;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Static, with a WeakReference to the activity, so delayed messages do not hold a finished
     * activity; once it is collected, messages are dropped. Created in initView, so it handles
     * messages on the main thread.
     */
    private static class MyHandler extends Handler {
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (reference.get() != null) {
                // The cast assumes only BillListenActivity creates this handler.
                BillListenActivity activity = (BillListenActivity) reference.get();
                switch (msg.what) {
                    case 100:
                        activity.updateTime();
                        break;
                    // Message 200 only hands the connection check to a pool thread, because
                    // reconnecting blocks.
                    case 200:
                        activity.checkConnect();
                        break;
                    case 300:
                        // Trades parsed on the socket thread arrive here, so addData changes views
                        // only on the main thread.
                        activity.addData((TradeRecordBean) msg.obj);
                        break;
                    case 400:
                        ToastUtils.showCenterToast((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Current client. Pool threads set it in openSocket and clear it in closeSocket; null before
     * the first open and after a close.
     */
    private RealTimeTradeSocket socket;

    /**
     * True between onResume and onPause; read on pool threads.
     */
    private volatile boolean isResumedState;

    /**
     * Connection check run on a pool thread via checkConnect. It is synchronized on this Runnable,
     * so two checks never overlap. It stops once paused; otherwise it reconnects a closed socket,
     * sends a ping to an open one, or opens a new one when none exists, then queues the next check
     * in 30 s, so checks loop while resumed.
     */
    Runnable checkWebSocket = new Runnable() {
        @Override
        public synchronized void run() {
            if (!isResumedState) {
                return;
            }
            if (socket != null) {
                LogUtils.logError("webSocket===isOpen:" + socket.isOpen() + "isClose:" + socket.isClosed());
                if (socket.isClosed()) {
                    try {
                        // Blocks this pool thread until the handshake succeeds or fails.
                        socket.reconnectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                } else {
                    // An empty text message serves as the periodic ping on an open connection.
                    socket.send("");
                }
            } else {
                openSocket();
            }
            // mHandler is null after onDestroy. Removing pending 200s first leaves exactly one
            // check queued.
            if (mHandler != null) {
                mHandler.removeMessages(200);
                mHandler.sendEmptyMessageDelayed(200, 30000);
            }
        }
    };

    private synchronized void check() {

    }

    /**
     * Opens the socket on a pool thread, because connectBlocking waits for the handshake. The URL
     * swaps the leading "http" of the API base for "ws", so https becomes wss, then adds the
     * realTimeTrade path and the user's token.
     */
    private void openSocket() {
        submit = Applict.inst().fixedThreadPool.submit(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // 与接口同一服务端：http(s) 根地址换成 ws(s)
                    String baseUrl = ApiConfig.BASE_URL.replaceFirst("^http", "ws") + "api/ws/realTimeTrade/";
                    String url = baseUrl + Applict.inst().getUserInfo().token;
                    //token 不写入日志
                    LogUtils.logError("webSocket_URL" + baseUrl);
                    URI uri = URI.create(url);
                    RealTimeTradeSocket newSocket = new RealTimeTradeSocket(uri);
                    // Stored before connecting, so a closeSocket or a later openSocket that runs
                    // meanwhile can see this socket.
                    socket = newSocket;
                    // The boolean result is not checked; a socket that ends up closed is
                    // reconnected by the 30-second check queued below.
                    newSocket.connectBlocking();
                    // Paused meanwhile, or replaced or closed by a later call: this socket is
                    // closed, and a check is scheduled only while resumed.
                    if (!isResumedState || socket != newSocket) {
                        newSocket.closeBlocking();
                        // The field is cleared only if it still points at this socket, so a newer
                        // socket stored by a later call is kept.
                        if (socket == newSocket) {
                            socket = null;
                        }
                        if (!isResumedState) {
                            return;
                        }
                    }
                    // First connection check 30 s after connecting; each check then queues the
                    // next.
                    mHandler.sendEmptyMessageDelayed(200, 30000);
                } catch (InterruptedException e) {
                    LogUtils.logError("webSocket" + e.getMessage());
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * Runs on the main thread for message 200; the check itself may block, so it goes to the
     * shared pool.
     */
    private void checkConnect() {
        submit = Applict.inst().fixedThreadPool.submit(checkWebSocket);

    }

    /**
     * Inner class so its callbacks can reach mHandler and delayTime. The library invokes these
     * callbacks on its own threads, not the main thread.
     */
    class RealTimeTradeSocket extends WebSocketClient {
        public RealTimeTradeSocket(URI serverUri) {
            super(serverUri, new Draft_6455());
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
            // The library's default SSL parameter setup runs only from API level 24. Below that,
            // the parameters stay as passed in, and any exception from the default is ignored.
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    super.onSetSSLParameters(sslParameters);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            LogUtils.logError("webSocket_onOpen" + Thread.currentThread().getName());
        }

        @Override
        public void onMessage(String message) {
            // Only JSON with "scene" equal to "1" is handled. Its "data" text is parsed by Gson
            // into a TradeRecordBean and posted as message 300. Other scenes are only logged, and
            // a missing "data" field is caught as a JSONException.
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("scene")) {
                        String scene = jsonObject.getString("scene");
                        if ("1".equals(scene)) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            TradeRecordBean tradeRecordBean = gson.fromJson(jsonObject.getString("data"), TradeRecordBean.class);

                            Message msg = Message.obtain();
                            msg.what = 300;
                            msg.obj = tradeRecordBean;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.logError("webSocket_message" + message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogUtils.logError("webSocket_onClose" + reason);
        }

        @Override
        public void onError(Exception ex) {
            // Replaces the pending check with one after delayTime, then doubles the delay:
            // successive errors retry after 2 s, 4 s, 8 s and so on, until onRefreshData sets it
            // back to 2000. A toast is also queued through message 400.
            LogUtils.logError("webSocket_onError" + ex.getMessage());
            if (mHandler != null) {
                mHandler.removeMessages(200);
                mHandler.sendEmptyMessageDelayed(200, delayTime);
            }
            delayTime = 2 * delayTime;
            Message msg = Message.obtain();
            msg.what = 400;
            msg.obj = "当前网络不佳，请尝试刷新";
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Back-off for the check after a socket error, in milliseconds; doubled by onError, reset by
     * onRefreshData.
     */
    private long delayTime = 2000;


    /**
     * Unlike onRefreshData, it keeps the current startDate, leaves the back-off as is, and queues
     * no connection check.
     */
    @Subscriber(tag = "REFRESH_LISTEN_BILL_LIST")
    private void refreshMessage(int num) {
        // The page asks while it covers this screen (paused): the list and totals reload, and the
        // socket is left to onResume, as onPause requires.
        pageNum = 1;
        initData();
        initCountData();
    }

    /**
     * Runs on the main thread for message 300. The header always shows the newest trade by
     * payTimeStamp. With a 10:05 header, a 10:03 push goes into the list and the header is
     * redrawn. A 10:07 push moves 10:05 into the list and takes the header. Equal timestamps take
     * the second branch.
     */
    private synchronized void addData(TradeRecordBean object) {
        //订单数据
        if (mAdapter != null && object != null) {
            if (mTvEmpty.getVisibility() != View.GONE) {
                mTvEmpty.setVisibility(View.GONE);
            }
            if (mFirstData == null) {
                View firstView = addFirstData(object);
                playAnima(firstView);
                mFirstData = object;
                startListenNewBillAnima();
            } else {
                if (mFirstData.payTimeStamp > object.payTimeStamp) {
                    View firstView = addFirstData(mFirstData);
                    playAnima(firstView);
                    // Both branches add the row. Only when the list is already at the top (it
                    // cannot scroll up) does it scroll to position 0, so a user reading further
                    // down keeps their place.
                    if (mRecyclerView.canScrollVertically(-1)) {
                        mAdapter.addBill(object);
                    } else {
                        mAdapter.addBill(object);
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    View firstView = addFirstData(object);
                    playAnima(firstView);
                    if (mRecyclerView.canScrollVertically(-1)) {
                        mAdapter.addBill(mFirstData);
                    } else {
                        mAdapter.addBill(mFirstData);
                        mRecyclerView.scrollToPosition(0);
                    }
                    mFirstData = object;
                }
                startListenNewBillAnima();
            }

            //统计金额和统计数据
            boolean result = false;
            int tradeType = object.tradeType;
            if (tradeType == 30 || tradeType == 33) {//这些交易类型不计入统计
                result = true;
            } else {
                result = "XZW".equals(object.tradeBillIcon) || "Y".equals(object.tradeBillIcon);
            }
            if (!result) {
                BigDecimal data = MoneyUtils.parseAmount(object.amt);
                if ("SUCCESS".equals(object.tranSts)) {
                    amt = MoneyUtils.add(data, amt);
                } else {
                    amt = MoneyUtils.subtract(amt, data);
                }
                mTvSumMoney.setText(amt.toString());
                // Masked fields get one asterisk per character: "115.50" becomes "******".
                mTvSumMoneyHide.setText(getHideStr(amt.toString().length()));
                mTvSumCountHide.setText(getHideStr(String.valueOf(++count).length()));
                mTvSumCount.setText(String.valueOf(count));
                LogUtils.logError("webSocket:count:" + count + "sum:" + amt.toString());
            }
        }
        // Runs even when no trade was added. The first push after midnight no longer matches
        // startDate, so onRefreshData reloads everything for the new day.
        if (!DateUtils.getCompactDate().equals(startDate)) {
            onRefreshData();//第二天自动刷新数据
            LogUtils.logErrorTag("BillListenActivity", "-------------------onRefreshData---------------------");
        }
    }

    /**
     * 动态添加第一条数据
     */
    private View addFirstData(TradeRecordBean object) {
        // Writes the same trade into every child of mRlContainer, makes hidden children visible
        // again, and returns the child at index 1 for playAnima to slide in. The amount shows "+"
        // in dark text for SUCCESS and "-" in red otherwise.
        int childCount = mRlContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mRlContainer.getChildAt(i);
            if (childAt.getVisibility() == View.GONE) {
                childAt.setVisibility(View.VISIBLE);
            }
            ImageView ivPayType = childAt.findViewById(R.id.iv_pay_type);
            TextView tvTime = childAt.findViewById(R.id.tv_listen_time);
            TextView tvDeviceType = childAt.findViewById(R.id.tv_listen_device_type);
            TextView tvMoney = childAt.findViewById(R.id.tv_listen_money);
            TextView tvAuth = childAt.findViewById(R.id.tv_auth_tag);
            TextView tvPay = childAt.findViewById(R.id.tv_pay_tag);

            tvTime.setText(object.payTime);
            tvDeviceType.setText(object.trmName);
            ivPayType.setImageResource(PayViewUtils.getPayTypeIcon(object.payType));
            if ("SUCCESS".equals(object.tranSts)) {
                tvMoney.setTextColor(tvMoney.getResources().getColor(R.color.c_333333));
                tvMoney.setText("+" + object.amt);
            } else {
                tvMoney.setTextColor(tvMoney.getResources().getColor(R.color.c_ff3b30));
                tvMoney.setText("-" + object.amt);
            }
            BillViewBinder.bindAuthTag(tvAuth, object.tradeTypeDesc);
            BillViewBinder.bindPayTag(tvPay, object.tradeBillIcon);
            // The listener is replaced on every call, so a tap always opens the trade currently
            // shown.
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    getDetailInfo(object);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        return mRlContainer.getChildAt(1);
    }

    private void playAnima(View oldView) {
        // The animator is built once, bound to the view from the first call; later calls ignore
        // oldView and replay it. Because addFirstData always returns child 1, it is the same view.
        // Cancelling first restarts a running slide from the screen width back to 0 over 300 ms.
        if (transAniX == null) {
            transAniX = ObjectAnimator.ofFloat(oldView, "translationX", BaseApplication.mScreenWidth, 0);
            transAniX.setDuration(300);
        }
        transAniX.cancel();
        transAniX.start();
    }

    @Override
    public void initView() {
        initEventBus();
        // Breathing effect: alpha goes 1→0→1→0→1 over 3 s, and the end listener restarts it while
        // the field is non-null, so it loops.
        alpha = ObjectAnimator.ofFloat(mIvBreathe, "alpha", 1f, 0f, 1f, 0f, 1f);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(3000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (alpha != null) {
                    alpha.start();
                }
            }
        });
        alpha.start();

        // Created here on the main thread; it must exist before onResume, which sends message 100
        // without a null check.
        mHandler = new MyHandler(this);
        mTvTime = v(R.id.tv_time);
        mIvListenNewBill = v(R.id.iv_listen_new_bill);
        smartRefreshLayout = v(R.id.smart_refresh);
        mRlContainer = v(R.id.rl_container);
        mLlExitListen = v(R.id.ll_exit_listen);
        mLlRefresh = v(R.id.ll_refresh);
        // Pull-down refresh is off; only bottom load-more pages the list, and full reloads go
        // through the refresh button.
        smartRefreshLayout.setEnableRefresh(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BillTodayListAdapter(this, mDataList);
        // Applies the initial visible state, since isShowData starts true.
        changeDataIsShow();
    }

    @Override
    public void setData() {
        // The clock is set at once, then kept current by message 100 every second.
        mTvTime.setText(DateUtils.getNowTime());
        startDate = DateUtils.getCompactDate();
        endDate = startDate;
    }

    @Override
    public void setEvents() {
        setOnClickListeners(mLlExitListen, mLlRefresh, mLlIsShowData);
        mRecyclerView.setAdapter(mAdapter);
        // Every row gets 12 dp at the top, left and right; only the last adapter position also
        // gets 12 dp at the bottom, so the gap between rows stays 12 dp.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            //分割线的间隔大小
            private int spacing = DensityUtils.dpToPx(BillListenActivity.this, 12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    outRect.top = spacing;
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.bottom = 0;
                    if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                        outRect.bottom = spacing;
                    }
                }
            }
        });

        // Animates rows that addBill inserts.
        SlideInDownAnimator animator = new SlideInDownAnimator();
        mRecyclerView.setItemAnimator(animator);

        // The tickers roll digit by digit through the number character list, over 300 ms.
        mTvSumCount.setCharacterLists(TickerUtils.provideNumberList());
        mTvSumCount.setAnimationDuration(300);
        mTvSumCount.setAnimationInterpolator(new LinearInterpolator());
        // Align the text to the start
        mTvSumCount.setGravity(8388611);
        mTvSumCount.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);

        mTvSumMoney.setCharacterLists(TickerUtils.provideNumberList());
        mTvSumMoney.setAnimationDuration(300);
        mTvSumMoney.setAnimationInterpolator(new LinearInterpolator());
        // Align the text to the start
        mTvSumMoney.setGravity(Gravity.START);
        mTvSumMoney.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);

        ToastUtils.showViewToast("已开启听单模式 账单极速必达");

        // onReqFailure undoes this increment if the request fails.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNum += 1;
            initData();
        });
        mAdapter.setOnItemClickListener(record -> {
            LogUtils.logError("onclick:" + record.payTime + "---amt:" + record.amt);
            getDetailInfo(record);
        });

        // Registered in onResume and unregistered in onPause. Every connect or disconnect event
        // replaces any pending check with an immediate one. On disconnect, that check finds the
        // socket closed and tries to reconnect.
        netStateChangeObserver = new NetStateObserver() {
            @Override
            public void onMobileConnected() {
                sendMessageCheckConnect();
                LogUtils.logError("net:onMobileConnect");
            }

            @Override
            public void onWifiConnected() {
                sendMessageCheckConnect();
                LogUtils.logError("net:onWifiConnect");
            }

            @Override
            public void onNetworkDisconnected() {
                LogUtils.logError("net:onDisconnect");
                sendMessageCheckConnect();
            }
        };

    }

    /**
     * Removing first keeps a single pending check however many events arrive.
     */
    private void sendMessageCheckConnect() {
        if (mHandler != null) {
            mHandler.removeMessages(200);
            mHandler.sendEmptyMessage(200);
        }
    }

    private NetStateObserver netStateChangeObserver;


    /**
     * 确认取消按钮的显示和点击事件
     */
    @Override
    public void onBackPressed() {
        // Back does not finish directly: super is not called, finish happens only for the dialog's
        // button index 0, and the dialog is kept so onDestroy can dismiss it.
        alertDialog = DlgUtils.showConfirmCancelDialog(this, "是否确认退出？", new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, "取消", "确认");
    }

    private void initCountData() {
        // Request 87 asks for today's totals; its response replaces the local count and amount
        // that addData adjusts.
        JSONObject object = new JSONObject();
        try {
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(87, object);
    }

    private void initData() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", pageNum);
            object.put("pageSize", pageSize);
            object.put("startDate", startDate);
            object.put("endDate", endDate);
            // Pages after the first also send the last loaded row's pay time and creation stamp,
            // so the server can continue after that row. mDataList lacks the header trade, so
            // after page 1 this is the 20th trade overall.
            if (!mDataList.isEmpty() && pageNum != 1) {
                TradeRecordBean tradeRecordBean = mDataList.get(mDataList.size() - 1);
                object.put("pageLastTime", DateUtils.formatMillis(tradeRecordBean.payTimeStamp, DateUtils.dateTimeFormat));
                object.put("pageLastCreDt", tradeRecordBean.creDtStamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(86, object);
    }

    /**
     * 获取订单详情
     */
    private void getDetailInfo(TradeRecordBean bill) {
        // Request 88 fetches details and its response opens the dialog; a missing tranIdent is
        // sent as an empty string.
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", bill.id);
            object.put("payType", bill.payType);
            object.put("tranIdent", TextUtils.isEmpty(bill.tranIdent) ? "" : bill.tranIdent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb2(88, object);
        // Splits the formatted pay time at a space into date and time for the tracking event,
        // which relies on the format having exactly that space.
        String[] split = DateUtils.formatMillis(bill.payTimeStamp, DateUtils.compactDateTimeFormat).split(" ");
        SensorsEventTracker.getInstance().trackPayClick(SensorsEventTracker.realTimeBookListenPage,"交易list",split[0],split[1],bill.amt,"SUCCESS".equals(bill.tranSts) ? "收款" : "退款");
    }

    @Override
    public void onReqSuccess(int what, ResponseBean obj) {
        super.onReqSuccess(what, obj);
        switch (what) {
            // The load-more spinner stops whether the request succeeded or not.
            case 86:
                smartRefreshLayout.finishLoadMore();
                PageResult data = (PageResult) obj.data;
                if (TextUtils.isEmpty(obj.errorType)) {
                    // Page 1 replaces the list and moves its first row into the header, so 20 rows
                    // give one header and 19 list rows. An empty page hides the header children
                    // and shows the empty text.
                    if (pageNum == 1) {
                        mDataList.clear();
                        mDataList.addAll(data.content);
                        if (mDataList.size() > 0) {
                            mFirstData = mDataList.remove(0);
                            addFirstData(mFirstData);
                            mTvEmpty.setVisibility(View.GONE);
                        } else {
                            mFirstData = null;
                            int childCount = mRlContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childAt = mRlContainer.getChildAt(i);
                                if (childAt.getVisibility() == View.VISIBLE) {
                                    childAt.setVisibility(View.GONE);
                                }
                            }
                            mTvEmpty.setVisibility(View.VISIBLE);
                        }

                        mAdapter.notifyDataSetChanged();
                        if (mDataList.size() != 0) {
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        // Later pages are appended after the rows already loaded.
                        mDataList.addAll(data.content);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showCenterToast(obj.message);
                }

                // Fewer than 20 rows marks the last page and disables load-more; exactly 20 keeps
                // it on, and one more request then returns fewer.
                if (data != null && data.content.size() < 20) {
                    smartRefreshLayout.setNoMoreData(true);
                    smartRefreshLayout.setNoMoreData(true);
                } else {
                    smartRefreshLayout.setNoMoreData(false);
                }
                break;
            case 87:
                if (TextUtils.isEmpty(obj.errorType)) {
                    // Server totals overwrite the running amt and count; pushes after this are
                    // added on top of them.
                    TotalSummary data1 = (TotalSummary) obj.data;
                    mTvSumMoney.setText(data1.resultSum);
                    mTvSumCount.setText(data1.total);
                    amt = MoneyUtils.parseAmount(data1.resultSum);
                    // The total arrives as text and must parse as an int.
                    count = Integer.parseInt(data1.total);

                    mTvSumCountHide.setText(getHideStr(data1.total.length()));
                    mTvSumMoneyHide.setText(getHideStr(data1.resultSum.length()));
                } else {
                    ToastUtils.showCenterToast(obj.message);
                }
                break;
            case 88:
                if (obj.reqSuccess()) {
                    TranQueryInfo data2 = (TranQueryInfo) obj.data;
                    if (data2 != null) {
                        // The detail's voInfo reaches the dialog as the serializable argument
                        // "tranInfo".
                        ListenBillDetailDialog dialog = new ListenBillDetailDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tranInfo", data2.voInfo);
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "ListenBillDetailDialog");
                    }
                } else {
                    ToastUtils.showCenterToast(obj.msg);
                }
                break;
        }

    }

    @Override
    public void onReqFailure(int what, HttpException error, String s) {
        super.onReqFailure(what, error, s);
        // Only the list request is handled: the spinner stops and the page increment is undone, so
        // the next load-more asks for the same page again.
        if (what == 86) {
            smartRefreshLayout.finishLoadMore();
            if (pageNum > 1) {
                pageNum -= 1;
            }
        }
    }

    private void updateTime() {
        // Each message 100 refreshes the clock and queues the next one second later. onPause stops
        // the loop by removing 100, and onResume starts it again.
        mTvTime.setText(DateUtils.getNowTime());
        mHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Receives the three layouts registered in setEvents.
        switch (v.getId()) {
            case R.id.ll_refresh:
                onRefreshData();
                break;
            case R.id.ll_exit_listen:
                onBackPressed();
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.realTimeBookListenPage, "退出-底部");
                break;
            case R.id.ll_is_show_data:
                isShowData = !isShowData;
                changeDataIsShow();
                if (!isShowData) {
                    SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.realTimeBookListenPage, "隐藏-左上角的小眼睛");
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //隐藏显示流水金额
    private void changeDataIsShow() {
        // Exactly one of each pair (ticker or masked field) is visible, and the eye icon follows
        // the flag.
        if (isShowData) {
            mTvSumMoney.setVisibility(View.VISIBLE);
            mTvSumCount.setVisibility(View.VISIBLE);
            mTvSumMoneyHide.setVisibility(View.GONE);
            mTvSumCountHide.setVisibility(View.GONE);
        } else {
            mTvSumMoney.setVisibility(View.GONE);
            mTvSumCount.setVisibility(View.GONE);
            mTvSumMoneyHide.setVisibility(View.VISIBLE);
            mTvSumCountHide.setVisibility(View.VISIBLE);
        }
        mIvIsShowData.setImageResource(isShowData ? R.drawable.icon_bill_listen_show : R.drawable.icon_bill_listen_hide);
    }

    private String getHideStr(int length) {
        // Returns one asterisk per unit of length; zero or a negative length gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        for (; length > 0; length--) {
            builder.append("*");
        }
        return builder.toString();
    }

    //刷新事件
    public void onRefreshData() {
        // Full reset: back to page 1 with today's date, reload of list and totals, back-off
        // restored to 2000 ms, and an immediate connection check. It is called by the refresh
        // button and by addData when the day changes.
        pageNum = 1;
        startDate = DateUtils.getCompactDate();
        endDate = startDate;
        initData();
        initCountData();
        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.realTimeBookListenPage, "刷新-底部");
        //重置重连间隔并立即检查连接
        delayTime = 2000;
        mHandler.sendEmptyMessage(200);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkMode(this);
        StatusBarUtils.setStatusBarColor(this, R.color.c_FFE03E);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so pool tasks already running stop scheduling checks and close any socket
        // they are still opening.
        isResumedState = false;
        NetworkChangeReceiver.unRegisterObserver(netStateChangeObserver);
        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler.removeMessages(200);
        }
        // closeBlocking waits for the close handshake, so it runs on a pool thread. Messages 300
        // and 400 stay queued.
        Applict.inst().fixedThreadPool.execute(() -> closeSocket());
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.realTimeBookListenPage, length_time);
    }

    private void closeSocket() {
        // Blocks until the close completes. It is called from a pool thread in onPause and on the
        // main thread in onDestroy.
        try {
            if (socket != null) {
                socket.closeBlocking();
                socket = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Clearing every message and nulling the handler makes later socket callbacks and checks
        // skip their posts, since they test mHandler first.
        if (mHandler != null) {
            mHandler.removeMessages(300);
            mHandler.removeMessages(100);
            mHandler.removeMessages(200);
            mHandler.removeMessages(400);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (submit != null && !submit.isCancelled()) {
            // Interrupts the latest pool task, which may be blocked in a connect or reconnect.
            submit.cancel(true);
            submit = null;
        }
        closeSocket();

        if (alpha != null) {
            if (alpha.isRunning()) {
                alpha.cancel();
                alpha = null;
            }
        }

        if (set != null) {
            set.cancel();
            set = null;
        }
        if (transAniX != null) {
            transAniX.cancel();
            transAniX = null;
        }

        if (transAniOldX != null) {
            transAniOldX.cancel();
            transAniOldX = null;
        }

        if (mIvListenNewBill != null) {
            mIvListenNewBill.clearAnimation();
            mIvListenNewBill = null;
        }
        if (gifFromPath != null) {
            // Stops the GIF and releases its native frame memory.
            gifFromPath.stop();
            gifFromPath.recycle();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumedState = true;
        // The list always reloads from page 1, so trades made while paused are shown. A new day
        // also moves the query dates.
        pageNum = 1;
        if (!DateUtils.getCompactDate().equals(startDate)) {
            startDate = DateUtils.getCompactDate();
            endDate = startDate;
        }
        // Totals and page 1 are requested before the socket opens, so the server values come first
        // and pushes are added to them.
        initCountData();
        initData();
        openSocket();
        NetworkChangeReceiver.registerObserver(netStateChangeObserver);
        // Starts the one-second clock loop that onPause stopped.
        mHandler.sendEmptyMessage(100);
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.realTimeBookListenPage,SensorsEventTracker.realTimeBookPage);
    }


    //开始收款特效动画
    private void startListenNewBillAnima() {
        // The first call only creates the drawable and sets it on the view; later calls rewind the
        // same drawable and play it again from the first frame.
        if (gifFromPath != null) {
            gifFromPath.reset();
            gifFromPath.start();
        } else {
            try {
                gifFromPath = new GifDrawable(getResources(), R.drawable.listen_new_bill);
                mIvListenNewBill.setImageDrawable(gifFromPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
