/*
 * Shows the progress and outcome of one payment and polls for its status until a final answer or a
 * time limit. The arguments' JSON picks one of two modes. In type "01" the fragment submits the
 * payment itself (request 10) and then polls request 55 by order number. In type "02" it polls
 * request 69 with the original JSON while a QR code waits to be paid. Every response becomes a
 * status string passed to payResultShow, which switches the visible panels and either queues the
 * next poll through sendMessage or drops it through removeMessages; for type "02" MyHandler also
 * applies 20-second, five-minute and six-minute limits measured from scanTime and codeCreateTime.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.TradeResult;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.HttpException;

public class PayingFragment extends BaseFrg {

    private ImageView ivRetry;
    private LinearLayout mLlContainer;
    private LinearLayout mLlPayResultContainer;
    private ImageView mIvResultStatus;
    private TextView mTvResultStatus;
    private TextView mTvResultMoney;
    private TextView mTvResultMsg;
    private TextView mTvSure;
    private TextView mTvResetCode;
    private TextView mTvMoney;
    private TextView mTvPayingMsg;
    private TextView mTvQuery;
    private TextView mTvQueryNewPayResult;
    /**
     * Handle of the request 10 payment submission, cancelled in onDestroyView and onDestroy.
     */
    private Cancelable post;
    /**
     * Handle of the latest request 69 sent by queryPayStatus; onReqSuccess drops a 69 response
     * once this handle is cancelled.
     */
    private Cancelable cancelable;
    /**
     * Arguments parsed once in onViewCreated; reused as the request 69 body and as the amount
     * source when reopening the QR cashier.
     */
    private JSONObject jo;
    /**
     * Loading dialog from showLoading, dismissed by either request callback.
     */
    private AlertDialog alertDialog;
    private String amt = "";
    /**
     * fiveMin is 300,000 ms and sixMin is 360,000 ms; both are compared against now minus
     * codeCreateTime.
     */
    public static final int fiveMin = 5*60*1000;
    public static final int sixMin = 6*60*1000;
    /**
     * Created in initView; sendMessage and removeMessages do nothing while it is null.
     */
    private MyHandler handler;

    /**
     * Base time for the five- and six-minute limits in type "02", taken from the argument "time"
     * or from the moment the view was created.
     */
    public long codeCreateTime;

    private TextView mTvQuery01;
    private ImageView ivRetry01;
    private TextView mTvScanResultConfirm;

    /**
     * "01" or "02" from the arguments; every scheduling method treats any value other than "01" as
     * the request 69 flow.
     */
    private String mPayType;

    /**
     * Shared by the sure button and the scan-result confirm button: records an analytics click
     * labelled success, pending or failure from the last status shown, then posts the reset-input
     * and close-cashier events and finishes the activity. Before any result arrives tranSts is
     * empty, so the default branch records nothing.
     */
    View.OnClickListener confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (tranSts) {
//                交易状态：SUCCESS：交易成功、FAIL：交易失败、NOTPAY：未支付、PAYING：交易中、CANCELED：取消交易、OTHER：其他
                case "SUCCESS":
                    SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.collectResultPage, "确定", "成功");
                    break;
                case PAYING:
                case NOTPAY:
                case TIME_OUT:
                case "OTHER":
                case OVER20S:
                    SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.collectResultPage, "确定", "支付中");
                    break;
                case "FAIL":
                case "CANCELED":
                case "CLOSED":
                case OVER_6_M:
                    SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.collectResultPage, "确定", "失败");
                    break;
                default:

                    break;
            }
            // The reset event goes out before the close event; onBackPressed sends the same pair
            // in the same order.
            postEvent(new ResponseBean(), "RESET_CASHIER_INPUT_FRAGMENT");
            postEvent(new ResponseBean(), "CLOSE_CASHIER_FRAGMENT");
            getActivity().finish();
        }
    };

    /**
     * Manual re-query: type "01" asks request 55 by order number, anything else reissues request
     * 69 through queryPayStatus so its handle is kept. The loading dialog opened here is dismissed
     * in onReqSuccess or onReqFailure.
     */
    View.OnClickListener query = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("01".equals(mPayType)) {
                showLoading();
                queryPayFromScan();
            } else {
                showLoading();
                queryPayStatus();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paying, null);
    }

    /**
     * Last response of request 10 or 55; queryPayFromScan reads its order number, so a query sent
     * before the first response carries an empty JSON object.
     */
    private TransResult results;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        setTitle("收款");
        // Start of the 20-second window MyHandler checks for type "02"; set once per view
        // creation.
        scanTime = System.currentTimeMillis();
        Glide.with(getContext())
                .load(R.drawable.icon_loading_paycode)
                .asGif()
                .into(ivRetry);

        // A malformed fragment_extra throws JSONException, which is only printed, leaving jo null
        // and mPayType unset so no request or poll starts; arguments without "type" likewise start
        // nothing.
        Bundle extras = getArguments();
        if (extras != null) {
            String fragment_extra = extras.getString("fragment_extra");
            try {
                jo = new JSONObject(fragment_extra);
                if (jo.has("type") ){
                    if (jo.has("amt")) {
                        // The amount passes through MoneyUtils.formatScale with scale 2 and is
                        // reused on the success, failure and closed screens.
                        amt = MoneyUtils.formatScale(2, jo.optString("amt"));
                        mTvMoney.setText("¥" + amt);
                    }
                    mPayType = jo.optString("type");
                    // Type "01": the result panel is shown at once in its processing state and the
                    // payment is submitted; the first status arrives through onReqSuccess for
                    // request 10.
                    if("01".equals(mPayType)){
                        initPayingStatus();
                        SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "支付中", SensorsEventTracker.scanPage);
                        goPay(fragment_extra);
                    }else if("02".equals(mPayType)){
                        mLlContainer.setVisibility(View.VISIBLE);
                        SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "支付中", SensorsEventTracker.qrCodeCollectPage);
                        if (jo.has("time")) {
                            long time = jo.optLong("time");
                            codeCreateTime = time;
                        }else{
                            codeCreateTime = System.currentTimeMillis();
                        }

                        // An initial status from the caller is shown before polling. For PAYING,
                        // payResultShow already queues a poll and the next sendMessage replaces
                        // it, because sendMessage removes any pending message first, so one poll
                        // stays queued.
                        if (jo.has("status")) {
                            String status = jo.optString("status");
                            TradeResult result = new TradeResult();
                            result.tranSts = status;
                            payResultShow(result);
                        }
                        sendMessage();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Query button offered after 20 seconds; its request 69 is not stored in cancelable, so
        // neither the cancellation check in onReqSuccess nor onDestroyView covers it.
        mTvQuery.setOnClickListener(v -> {
            showLoading();
            get(69, jo);
        });

        mTvSure.setOnClickListener(confirm);

        // Leaves this payment and reopens the QR cashier with the same amount, read as a double
        // from jo; if "amt" is missing the JSONException is printed and the cashier opens without
        // the extra.
        mTvResetCode.setOnClickListener(v -> {
            postEvent(new ResponseBean(), "CLOSE_CASHIER_FRAGMENT");
            Bundle ext = new Bundle();
            try {
                double amt = jo.getDouble("amt");
                ext.putDouble("fragment_extra", amt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FrgActivity.start(mActivity, QRcodeCashierFrg.class.getName(), "收款",ext);
            getActivity().finish();
        });

        mTvQueryNewPayResult.setOnClickListener(query);

        mTvQuery01.setOnClickListener(query);

        mTvScanResultConfirm.setOnClickListener(confirm);
    }

    /**
     * Submits the payment as request 10 with a body of a single space followed by the argument
     * JSON; the returned handle is kept so it can be cancelled later.
     */
    private void goPay(String fragment_extra) {
        int WX_JSAPI_SCAN = 10;
        String WX_JSAPI_SCAN_NO= " ";
        post = post(WX_JSAPI_SCAN, WX_JSAPI_SCAN_NO + fragment_extra);
    }

    private long scanTime;
    private long successOrFailTime;
    private long resumeTime;

    /**
     * Processing state for type "01": hides the QR panel and the money line, shows the animated
     * loader in ivRetry01 and the confirm button, and keeps the manual query hidden until the poll
     * limit in payResultShow is reached.
     */
    private void initPayingStatus() {
        mLlContainer.setVisibility(View.GONE);
        mLlPayResultContainer.setVisibility(View.VISIBLE);
        ivRetry01.setVisibility(View.VISIBLE);
        mTvQuery01.setVisibility(View.GONE);
        mTvResultMoney.setVisibility(View.GONE);
        mIvResultStatus.setImageResource(R.drawable.ic_doing);
        mTvResultStatus.setText("交易处理中");
        mTvScanResultConfirm.setVisibility(View.VISIBLE);
        Glide.with(getContext())
                .load(R.drawable.icon_loading_paycode)
                .asGif()
                .into(ivRetry01);
    }

    /**
     * Polls a type "01" payment as request 55 by the order number of the last TransResult; the
     * response goes through the same branch of onReqSuccess as request 10.
     */
    private void queryPayFromScan() {
        JSONObject scanObj = new JSONObject();
        try {
            if (results != null) {
                scanObj.put("ordNo", results.ordNo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(55, scanObj);
    }

    /**
     * Keeps the handle so a late response can be dropped once cancelled and onDestroyView can
     * cancel it.
     */
    private void queryPayStatus() {
        cancelable = get(69, jo);
    }

    @Override
    public boolean onBackPressed() {
        postEvent(new ResponseBean(), "RESET_CASHIER_INPUT_FRAGMENT");
        postEvent(new ResponseBean(), "CLOSE_CASHIER_FRAGMENT");
        return super.onBackPressed();
    }

    private void changeToOverTime() {
        mTvPayingMsg.setVisibility(View.VISIBLE);
        mTvQuery.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a status string to one result layout and decides whether polling goes on: SUCCESS,
     * FAIL, OTHER, CANCELED and CLOSED call removeMessages; PAYING, NOTPAY and TIME_OUT call
     * sendMessage; OVER20S and OVER_6_M leave scheduling to MyHandler. tranSts is saved first so
     * the confirm button can report the last state shown, and a status matching no case changes
     * only tranSts.
     */
    private void payResultShow(TradeResult result) {
//        交易状态 SUCCESS 成功 FAIL 失败 NOTPAY 未支付  PAYING交易进行中  OTHER 其他  OVER_6_M交易超时 CLOSED 已关闭
        tranSts = result.tranSts;
        switch (tranSts) {
            case "SUCCESS":
                SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "成功", "01".equals(mPayType) ? SensorsEventTracker.scanPage : SensorsEventTracker.qrCodeCollectPage);
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);

                mIvResultStatus.setImageResource(R.drawable.ic_success);
                mTvResultStatus.setText("收款成功");
                mTvResultMoney.setText("¥" + amt);
                mTvResultMsg.setText("");
                mTvResultMoney.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvResultMsg.getVisibility() != View.GONE)mTvResultMsg.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                removeMessages();
                break;
//                    交易状态：SUCCESS：交易成功、FAIL：交易失败、NOTPAY：未支付、PAYING：交易中、CANCELED：取消交易、OTHER：其他
            case "FAIL":
                SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "失败", "01".equals(mPayType) ? SensorsEventTracker.scanPage : SensorsEventTracker.qrCodeCollectPage);
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);

                mIvResultStatus.setImageResource(R.drawable.ic_failure);
                mTvResultMoney.setText("¥" + amt);
                mTvResultStatus.setText("收款失败");
                mTvResultMsg.setText(result.msg);

                mTvResultMsg.setVisibility(View.VISIBLE);
                mTvResultMoney.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                removeMessages();
                break;
            // Timeout screen with a re-query button while polling continues. For type "02" between
            // minutes five and six each poll tick lands in MyHandler's TIME_OUT branch, which
            // repaints this screen without a network request.
            case NOTPAY:
            case TIME_OUT:
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);
                mIvResultStatus.setImageResource(R.drawable.ic_failure);
                mTvResultStatus.setText("交易超时");
                mTvResultMsg.setText("未查询到支付结果,请与顾客确认是否付款成功, 如顾客已付款请1分钟后再查");
                mTvResultMoney.setVisibility(View.GONE);
                mTvResultMsg.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.VISIBLE)mTvQueryNewPayResult.setVisibility(View.VISIBLE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                sendMessage();
                break;
            // Processing screen that stops polling; only the re-query button can fetch a newer
            // status after this.
            case "OTHER":
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);
                mIvResultStatus.setImageResource(R.drawable.ic_doing);
                mTvResultStatus.setText("交易处理中");
                mTvResultMsg.setText("稍等~该笔交易正在处理中,请确认用户已支付后再次查询结果，或稍后前往账单记录确认交易是否成功");
                mTvResultMoney.setVisibility(View.GONE);
                mTvResultMsg.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.VISIBLE)mTvQueryNewPayResult.setVisibility(View.VISIBLE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                removeMessages();
                break;
            // For type "01" times counts sendMessage calls and is checked before the next one.
            // Polls 1 to 14 are queued (about 28 s at 2000 ms), so the 15th PAYING result swaps
            // the loader for the manual query button, and its sendMessage raises times to 15 and
            // queues nothing.
            case PAYING:
                if ("01".equals(mPayType)) {
                    LogUtils.logErrorTag("times", times);
                    if(times >= 14) {
                        mTvQuery01.setVisibility(View.VISIBLE);
                        mTvResultMsg.setText("顾客已付款但结果未更新？请手动查询交易结果");
                        ivRetry01.setVisibility(View.GONE);
                    }
                } else {
                    // Type "02" keeps the QR waiting panel with the reset-code button while it
                    // waits.
                    if(mLlContainer.getVisibility() != View.VISIBLE)mLlContainer.setVisibility(View.VISIBLE);
                    if(mLlPayResultContainer.getVisibility() != View.GONE)mLlPayResultContainer.setVisibility(View.GONE);
                    if(mTvSure.getVisibility() != View.GONE)mTvSure.setVisibility(View.GONE);
                    if(mTvResetCode.getVisibility() != View.VISIBLE)mTvResetCode.setVisibility(View.VISIBLE);
                    if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                }
                sendMessage();
                break;
            case "CANCELED":
                SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "失败", "01".equals(mPayType) ? SensorsEventTracker.scanPage : SensorsEventTracker.qrCodeCollectPage);
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);
                mIvResultStatus.setImageResource(R.drawable.ic_failure);
                mTvResultStatus.setText("取消交易");
                mTvResultMsg.setText("用户已取消交易");
                mTvResultMoney.setVisibility(View.GONE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                removeMessages();
                break;
            // Reached from MyHandler once 20 s have passed since scanTime: the loader gif is
            // replaced by a still image and the manual query is offered. No poll is queued here
            // because the handler reposts its own tick.
            case OVER20S:
                Glide.with(getContext())
                        .load(R.drawable.icon_pay_doing)
                        .asBitmap()
                        .into(ivRetry);
                mTvPayingMsg.setVisibility(View.VISIBLE);
                mTvQuery.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.GONE)mTvSure.setVisibility(View.GONE);
                if(mTvResetCode.getVisibility() != View.VISIBLE)mTvResetCode.setVisibility(View.VISIBLE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                break;
            // Final timeout once codeCreateTime is more than six minutes old; MyHandler removes
            // the pending tick right after this call, so polling ends.
            case OVER_6_M:
                SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "失败", "01".equals(mPayType) ? SensorsEventTracker.scanPage : SensorsEventTracker.qrCodeCollectPage);
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);
                mIvResultStatus.setImageResource(R.drawable.ic_failure);
                mTvResultStatus.setText("交易超时");
                mTvResultMsg.setText("暂无法查询到支付结果,如顾客已付款, 请稍后在APP账单中查看是否收到该款项");
                mTvResultMoney.setVisibility(View.GONE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                break;
            case "CLOSED":
                SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.collectResultPage, "失败", "01".equals(mPayType) ? SensorsEventTracker.scanPage : SensorsEventTracker.qrCodeCollectPage);
                mLlContainer.setVisibility(View.GONE);
                mLlPayResultContainer.setVisibility(View.VISIBLE);
                mIvResultStatus.setImageResource(R.drawable.ic_failure);
                mTvResultStatus.setText("已关闭");
                mTvResultMsg.setText("");
                mTvResultMoney.setText("¥" + amt);
                mTvResultMoney.setVisibility(View.VISIBLE);
                if(mTvSure.getVisibility() != View.VISIBLE)mTvSure.setVisibility(View.VISIBLE);
                if(mTvResetCode.getVisibility() != View.GONE)mTvResetCode.setVisibility(View.GONE);
                if(mTvQueryNewPayResult.getVisibility() != View.GONE)mTvQueryNewPayResult.setVisibility(View.GONE);
                if(mTvScanResultConfirm.getVisibility() != View.GONE)mTvScanResultConfirm.setVisibility(View.GONE);
                if(mTvQuery01.getVisibility() != View.GONE)mTvQuery01.setVisibility(View.GONE);
                if(ivRetry01.getVisibility() != View.GONE)ivRetry01.setVisibility(View.GONE);
                removeMessages();
                break;
        }
    }

    /**
     * Last status given to payResultShow; empty until the first one, and read by the confirm
     * listener.
     */
    private String tranSts = "";

    /**
     * Dismisses the loading dialog, then handles two response shapes: request 69 carries a
     * TradeResult whose tranSts is already a status string, while requests 10 and 55 carry a
     * TransResult whose numeric tranSts is translated here.
     */
    @Override
    public void onReqSuccess(int requestId, ResponseBean response) {
        super.onReqSuccess(requestId, response);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (69 == requestId) {
            // A response to a cancelled query is dropped without repainting or rescheduling.
            if (cancelable != null && cancelable.isCancelled()) return;
            TradeResult result = (TradeResult) response.data;
            if (response.reqSuccess()) {
                // A non-empty tradeMsg replaces msg, the text the FAIL screen shows.
                if (!TextUtils.isEmpty(result.tradeMsg)) {
                    result.msg = result.tradeMsg;
                }
                long currentTimeMillis = System.currentTimeMillis();

                // Example: for a code made 330,000 ms ago, past fiveMin and before sixMin, a
                // PAYING answer is ignored and the timeout screen stays; the same answer at
                // 100,000 ms goes to payResultShow and queues the next poll.
                long l = currentTimeMillis - codeCreateTime;
                // 5~6分钟之间仍为支付中时不刷新页面
                if (l >fiveMin && l < sixMin && "PAYING".equals(result.tranSts)) {
                    return;
                }
                payResultShow(result);
            }else{
                // A response that is not reqSuccess counts as no answer and the poll is retried
                // after delayMillis.
                sendMessage();
            }
        } else if (10 == requestId || 55 == requestId) {
            results = (TransResult) response.data;
            TradeResult tradeResult = new TradeResult();
            // Only code "0000" uses the numeric status: 0 success, 2 failure, 1 paying, any other
            // value OTHER; any other code is shown as a failure with the response message.
            if ("0000".equals(response.code)) {
                if (results.tranSts == 0) {
                    tradeResult.tranSts = "SUCCESS";
                    payResultShow(tradeResult);
                } else if (results.tranSts == 2) {
                    tradeResult.tranSts = "FAIL";
                    tradeResult.msg = results.errMsg;
                    payResultShow(tradeResult);
                } else if (results.tranSts == 1) {
                    tradeResult.tranSts = "PAYING";
                    tradeResult.msg = results.errMsg;
                    payResultShow(tradeResult);
                } else {
                    tradeResult.tranSts = "OTHER";
                    tradeResult.msg = results.errMsg;
                    payResultShow(tradeResult);
                }
            } else {
                tradeResult.tranSts = "FAIL";
                tradeResult.msg = response.msg;
                payResultShow(tradeResult);
            }
        }
    }

    /**
     * Opens the host's loading dialog only when the host is a BaseActivity; a second call
     * overwrites the stored reference.
     */
    private void showLoading(){
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity) {
            alertDialog = ((BaseActivity) activity).showLoading();
        }
    }

    /**
     * Only ever incremented, so the 14-poll limit for type "01" holds for the life of this
     * fragment instance.
     */
    private int times = 0;
    /**
     * Delay in milliseconds between polls and between MyHandler's timer ticks.
     */
    public long delayMillis = 2000;

    /**
     * Queues the next poll for the current mode after removing any pending one, so one message of
     * that kind stays queued at most.
     */
    private void sendMessage() {
        if (handler != null) {
            if("01".equals(mPayType)){
                handler.removeMessages(55);
                if (++times < 15) {
                    handler.sendEmptyMessageDelayed(55, delayMillis);
                }
            }else{
                // Type "02" has no count limit here; it ends at six minutes in MyHandler unless a
                // final status removes the tick first.
                handler.removeMessages(69);
                handler.sendEmptyMessageDelayed(69, delayMillis);
            }
        }
    }

    /**
     * Drops the pending poll of the current mode; a request already in flight still arrives and is
     * still shown.
     */
    private void removeMessages() {
        if(handler != null) {
            if("01".equals(mPayType)){
                handler.removeMessages(55);
            }else{
                handler.removeMessages(69);
            }
        }
    }

    /**
     * OVER20S, TIME_OUT and OVER_6_M are created only by MyHandler; PAYING is also compared with
     * server answers in onReqSuccess.
     */
    public static final String PAYING = "PAYING";
    public static final String NOTPAY = "NOTPAY";
    public static final String OVER20S = "OVER20S";
    public static final String TIME_OUT = "TIME_OUT";
    public static final String OVER_6_M = "OVER_6_M";

    /**
     * Runs the delayed polls and timer ticks. It holds the fragment through a WeakReference so a
     * queued message does not keep it alive, and ignores messages once the fragment is gone.
     */
    private static class MyHandler extends Handler{

        WeakReference<PayingFragment> reference;

        public MyHandler(PayingFragment fra){
            reference = new WeakReference<>(fra);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(reference == null){
                return;
            }
            PayingFragment fragment = reference.get();
            if (fragment == null){
                return;
            }
            // Message 55 polls type "01" by order number; message 69 is the type "02" tick.
            switch (msg.what) {
                case 55:
                    fragment.queryPayFromScan();
                    break;
                case 69:
                    // Limits are checked from largest to smallest. For example, a code made
                    // 400,000 ms ago gives OVER_6_M, 320,000 ms gives TIME_OUT, 100,000 ms with
                    // scanTime 25,000 ms ago gives OVER20S, and 10,000 ms sends request 69.
                    long l = System.currentTimeMillis();
                    long currentTimeMillis = l - fragment.codeCreateTime;
                    long millis = System.currentTimeMillis() - fragment.scanTime;
                    if(currentTimeMillis > sixMin){
                        TradeResult result = new TradeResult();
                        result.tranSts = OVER_6_M;
                        fragment.payResultShow(result);
                        removeMessages(69);
                    }else if(currentTimeMillis > fiveMin){
                        TradeResult result = new TradeResult();
                        result.tranSts = TIME_OUT;
                        fragment.payResultShow(result);
                        removeMessages(69);
                        sendEmptyMessageDelayed(69,fragment.delayMillis);
                    } else if(millis > 20 * 1000){
                        TradeResult result = new TradeResult();
                        result.tranSts = OVER20S;
                        fragment.payResultShow(result);
                        removeMessages(69);
                        sendEmptyMessageDelayed(69,fragment.delayMillis);
                    }else{
                        // Real network query; the next tick is queued by the response path,
                        // through payResultShow or sendMessage.
                        fragment.queryPayStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the handler before anything can call sendMessage, then looks up every view the
     * listeners and payResultShow use; onViewCreated calls it before reading the arguments.
     */
    public void initView(@NonNull View v) {
        handler = new MyHandler(this);
        ivRetry = (ImageView) getView(R.id.iv_retry);

        mLlContainer = (LinearLayout) getView(R.id.ll_page_container);
        mLlPayResultContainer = (LinearLayout) getView(R.id.ll_pay_result_container);
        mIvResultStatus = (ImageView) getView(R.id.iv_status);
        mTvResultStatus = (TextView) getView(R.id.tv_pay_status);
        mTvResultMoney = (TextView) getView(R.id.tv_pay_money);
        mTvResultMsg = (TextView) getView(R.id.tv_msg);
        mTvSure = (TextView) getView(R.id.tv_sure);
        mTvResetCode = (TextView) getView(R.id.tv_reset_code);
        mTvQueryNewPayResult = (TextView) getView(R.id.tv_new_pay_result);
        mTvMoney = (TextView) getView(R.id.tv_money);
        mTvPayingMsg = (TextView) getView(R.id.tv_paying_msg);
        mTvQuery = (TextView) getView(R.id.tv_query);

        mTvQuery01 = (TextView) getView(R.id.tv_query_01);
        ivRetry01 = (ImageView)getView(R.id.iv_retry_01);
        mTvScanResultConfirm = (TextView) getView(R.id.tv_scan_result_confirm);

    }

    /**
     * After a transport failure only request 69 is retried here; a failed request 10 or 55 leaves
     * the screen as it was.
     */
    @Override
    public void onReqFailure(int requestId, HttpException ex, String msg) {
        super.onReqFailure(requestId, ex, msg);
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        // A failed 69 request is scheduled again after delayMillis through sendMessage.
        if (69 == requestId) {
            sendMessage();
        }
    }

    /**
     * Removes the pending poll of the current mode and cancels the stored query and payment
     * requests before the view is torn down; requests sent by the query buttons without being
     * stored are not cancelled here.
     */
    @Override
    public void onDestroyView() {
        if(handler != null) {
            if("01".equals(mPayType)){
                handler.removeMessages(55);
            }else{
                handler.removeMessages(69);
            }
        }
        if(cancelable != null && !cancelable.isCancelled()){
            cancelable.cancel();
        }
        if (post != null && !post.isCancelled()){
            post.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as the current page for analytics.
        Applict.activityName = SensorsEventTracker.collectResultPage;
    }

    /**
     * The isCancelled check skips the cancel when onDestroyView already cancelled the payment
     * request.
     */
    @Override
    public void onDestroy() {
        if(post != null && !post.isCancelled()){
            post.cancel();
        }
        super.onDestroy();
    }
}
