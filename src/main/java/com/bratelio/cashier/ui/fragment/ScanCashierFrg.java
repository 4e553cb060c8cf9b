/*
 * Runs the amount keypad of the collect screen. Keys build an expression such as "12.5+3" in
 * sNums, and onRefreshNumber adds up its "+"-separated terms into totalAmount and displays the
 * sum. hasPoint and afterPoint describe only the term after the last "+", and each key handler and
 * clearTxt keep them in line with sNums. Confirming either opens the scanner activity with the
 * total, or, with the bill box ticked, starts requests 134, then optionally 135, then 132 via
 * onReqSuccess. The remark is read from the preference key RemarkFrg.SCANREMARK and is erased when
 * the view is destroyed or a reset event arrives.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.JumpLinkBean;
import com.bratelio.cashier.bean.TradeSerialBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.dialog.RemarkDialog;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_scan_cashier)
public class ScanCashierFrg extends BaseFrg {
    @ViewInject(R.id.btn_key_confirm)
    TextView mBtnKeyConfirm;
    @ViewInject(R.id.tv_input_amount1)
    TextView tvInputAmount;
    @ViewInject(R.id.ib_key_clear)
    View ibClear;
    @ViewInject(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @ViewInject(R.id.tv_remark_update)
    TextView mtvRemarkUpdate;
    @ViewInject(R.id.tv_remark)
    TextView tvRemark;
    @ViewInject(R.id.cb_bill)
    CheckBox mCbBill;
    @ViewInject(R.id.rl_skd)
    RelativeLayout mRlSKD;

    /**
     * Sum of every term in sNums. It is written only by onRefreshNumber and read by the confirm
     * key, the total watcher and xianjin.
     */
    double totalAmount = 0;
    /**
     * The typed expression. It is created in initView and must exist before any click or event
     * handler runs.
     */
    StringBuilder sNums;
    /**
     * Count of digits after the point in the current term, kept at 2 or fewer.
     */
    int afterPoint;
    /**
     * True when the current term (after the last "+") already holds a decimal point.
     */
    boolean hasPoint;

    /**
     * Event-bus handler for the reset tag. It drops the stored remark, empties the keypad and
     * unticks the bill box, returning the screen to a fresh state.
     */
    @Subscriber(tag = "RESET_CASHIER_INPUT_FRAGMENT")
    private void clearRemarkFragment(ResponseBean bean) {
        PreferenceUtils.putDefault(mActivity, RemarkFrg.SCANREMARK, "");
        clearTxt(2);
        mCbBill.setChecked(false);

    }

    /**
     * Also an event-bus handler, for the trade tag. Point state is always reset, but the text is
     * only emptied and redrawn when there is some, so an empty display is left alone.
     */
    @Subscriber(tag = "TRADE_SUECCES")
    private void clearTxt(int type) {
        afterPoint = 0;
        hasPoint = false;
        if (sNums.length() > 0) {
            sNums.delete(0, sNums.length());
            onRefreshNumber();
        }
    }


    private void initRemark() {
        String remark = PreferenceUtils.getStringDefault(mActivity, RemarkFrg.SCANREMARK);
        // An empty remark shows the placeholder in orange and hides the edit label. A set remark
        // shows in gray with the label visible.
        tvRemark.setText(TextUtils.isEmpty(remark) ? "设置备注" : remark);
        tvRemark.setTextColor(Color.parseColor(TextUtils.isEmpty(remark) ? "#ED7F39" : "#999999"));
        mtvRemarkUpdate.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        String number = null;
        switch (v.getId()) {
            case R.id.ib_key_clear:
                clearTxt(2);
                break;
            case R.id.ib_key_back:
                // Backspace on an empty expression only records the click.
                if (sNums.length() < 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                sNums.delete(sNums.length() - 1, sNums.length());

                // Point state is recomputed from the current term after every deletion.
                int termStart = sNums.lastIndexOf("+") + 1;
                // Example: deleting from "12.5+3.45" leaves "12.5+3.4". The term starts at 5 and
                // the point is at 6, so afterPoint = 8 - 6 - 1 = 1.
                int pointIndex = sNums.indexOf(".", termStart);
                hasPoint = pointIndex >= 0;
                afterPoint = hasPoint ? sNums.length() - pointIndex - 1 : 0;
                onRefreshNumber();
                break;
            case R.id.btn_key_confirm:
                // A zero total, whether from an empty keypad or from "0.", is refused with a
                // toast.
                if (totalAmount == 0) {
                    ToastUtils.showContextToast(mActivity, "请输入正确的金额!");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (mCbBill.isChecked()) {
                    // With the bill box ticked, totals above 999999.99 are refused. Otherwise
                    // request 134 is posted, and its reply in onReqSuccess decides the next step.
                    if (totalAmount > 999999.99) {
                        ToastUtils.showCenterToast("现金记账支持最大金额 " + "\u00a5999999.99");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    postForWeb(134, "");
                } else {
                    SensorsEventTracker.getInstance().trackButtonClickMoney(SensorsEventTracker.mainCollectPage, "去收款", String.format("%.2f", totalAmount));

                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    // Locale.US keeps a dot as the decimal separator whatever the device language,
                    // so 12.5 is sent as "12.50".
                    intent.putExtra("totalAmount", String.format(Locale.US, "%.2f", totalAmount));
                    intent.putExtra("from", "ScanCashierFrg");
                    startActivity(intent);
                    AnalyticsUtils.onEvent(mActivity, "SYT_Scan_ClickCollection");
                }

                break;
            case R.id.btn_setamount:
            case R.id.btn_billing_query:
            case R.id.btn_save_qrcode:
                break;
            case R.id.rl_skd:
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.mainCollectPage, "收款单收款按钮");
                // After posting request 125 the case falls into default. There the view is a
                // RelativeLayout, neither Button nor ImageButton, so it only records the click and
                // returns.
                post(125);
                // 继续执行下方的按键处理
            default:
                // Digit, "00" and "." keys are Buttons whose label is the text to append. Any
                // other ImageButton that reaches this branch acts as the "+" key.
                if (v instanceof Button) {
                    number = ((Button) v).getText().toString();
                } else if (v instanceof ImageButton) {
                    if (sNums.length() < 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (sNums.lastIndexOf("+") == sNums.length() - 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }//不允许++同时显示
                    if (hasPoint && afterPoint == 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }//不允许“1.+”
                    // An accepted "+" starts a new term, so the point state starts over.
                    hasPoint = false;
                    afterPoint = 0;
                    number = "+";
                } else {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Inside a decimal part, "00" is refused outright and each digit counts toward
                // afterPoint. The "." itself is not counted.
                if (hasPoint) {
                    if ("00".equals(number)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (!".".equals(number)) {
                        afterPoint++;
                    }
                }

                // A third decimal digit is rolled back: "1.25" then "3" raises afterPoint to 3,
                // which is put back to 2 and the key dropped.
                if (afterPoint > 2) {
                    afterPoint--;
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (".".equals(number)) {//输入小数点
                    if (hasPoint) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // A point typed first or right after "+" gets a leading zero: "." gives "0."
                    // and "5+." gives "5+0.".
                    if ((sNums.length() < 1) ||//点前面无数字 则0补位
                            (sNums.lastIndexOf("+") == sNums.length() - 1)) {//点前面是加号，则0补位
                        sNums.append("0");
                    }
                    hasPoint = true;
                }

                // "00" on an empty keypad counts as a single "0".
                if (sNums.length() == 0 && "00".equals(number)) {
                    number = "0";
                }

                // This looks at the whole expression, so a second zero is only stopped while sNums
                // is exactly "0".
                if (!hasPoint && ("0".equals(sNums.toString()))) {//点后面可以有多个0，点前面只允许出现一个0
                    if ("0".equals(number) || "00".equals(number)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }

                // A lone zero is replaced by the next digit, so "0" then "7" gives "7", not "07".
                // A "." keeps the zero because hasPoint is already true, and "+" keeps it as "0+".
                if (("0".equals(sNums.toString()))
                        && !hasPoint
                        && !("0".equals(number))
                        && !"+".equals(number)) {
                    sNums.delete(0, 1);
                }

                sNums.append(number);
                onRefreshNumber();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SuppressLint("SetTextI18n")
    private void onRefreshNumber() {
        String number = sNums.toString();
        // An empty expression hides the clear key, blanks the input line, sets totalAmount and the
        // total display to zero, and stops.
        if (TextUtils.isEmpty(number)) {
            ibClear.setVisibility(View.INVISIBLE);
            tvInputAmount.setText("");
            totalAmount = 0;
            tvTotalAmount.setText("￥" + "0.00");
            return;
        } else if (ibClear.getVisibility() == View.INVISIBLE) {
            ibClear.setVisibility(View.VISIBLE);
        }
        tvInputAmount.setText(number);
        if (number.contains("+")) {
            // String.split drops trailing empty strings, so "12+" sums to just 12. A term such as
            // "0." parses as 0.
            String[] temp = number.split("[+]");
            totalAmount = 0;
            for (int i = 0; i < temp.length; i++) {
                totalAmount += Double.valueOf(temp[i]);
            }
        } else {
            totalAmount = Double.valueOf(number);
        }

        // Over the limit, the last character is removed and the method runs again until the total
        // fits. Example: "999999999.99+1" loses the "1".
        if (totalAmount > 999999999.99) {
            ToastUtils.showContextToast(mActivity, "输入金额过大");
            sNums.delete(sNums.length() - 1, sNums.length());
            onRefreshNumber();
            return;
        }

        // totalAmount is set before this text, so the watcher on tvTotalAmount reads the new
        // total.
        tvTotalAmount.setText("￥" + String.format("%.2f", totalAmount));
    }

    @Override
    public void initView() {
        super.initView();
        // The event bus is registered and sNums created before any subscriber or click can reach
        // clearTxt or onRefreshNumber.
        initEventBus();
        sNums = new StringBuilder();
        tvInputAmount.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTotalAmount.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on each change of the total text and enables confirm only when the total is
                // nonzero.
                if (BigDecimal.ZERO.compareTo(MoneyUtils.parseAmount(String.valueOf(totalAmount))) == 0) {
                    mBtnKeyConfirm.setEnabled(false);
                } else {
                    mBtnKeyConfirm.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {
            }
        });

        mCbBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm label swaps between the bookkeeping text and the collect text, one
                // character per line.
                mBtnKeyConfirm.setText(isChecked ? "记\n账" : "去\n收\n款");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        mRlSKD.setOnClickListener(this);

        // The title is the store name from the user info. Request 90 then fetches the config that
        // decides whether rl_skd is shown.
        setTitle(Applict.inst().getUserInfo().storeName);
        getJxMerchantSignStatusInfo();
    }

    @Override
    public void onReqSuccess(int what, ResponseBean bean) {
        super.onReqSuccess(what, bean);
        // Any non-empty errorType shows the server message and skips every branch below.
        if (!TextUtils.isEmpty(bean.errorType)) {
            ToastUtils.showCenterToast(bean.message);
        } else if (what == 132) {
            // 现金收款
            TradeSerialBean data = (TradeSerialBean) bean.data;

            Bundle args = new Bundle();
            args.putString("tranSts", data.tranSts);
            args.putString("amt", data.amt);

            // Opens the cash result page with the transaction status and amount from the reply.
            FrgActivity.start(getActivity(), XJPayResultFragment.class.getName(), args);
        } else if (what == 134) {
            String data = (String) bean.data;
            // A reply of "00" asks for confirmation first. Button index 0 submits directly, index
            // 2 posts request 135 and then submits, and other indexes do nothing here. Any other
            // reply submits at once.
            if ("00".equals(data)) {
                DlgUtils.showCashAccountingConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            xianjin();
                        } else if (which == 2) {
                            postForWeb(135, "");
                            xianjin();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "取消", "确定");
            } else {
                xianjin();
            }

        } else if (what == 125) {
            JumpLinkBean data = (JumpLinkBean) bean.data;
            Bundle bundle = new Bundle();
            // WebFrg gets the jump URL as the only element of the "fragment_extra" array.
            bundle.putStringArray("fragment_extra", new String[]{data.jumpUrl});
            FrgActivity.start(mActivity, WebFrg.class.getName(), "", bundle, true);
        } else if (what == 90) {
            // Only an empty but non-null errorType gets here and shows the message. With null,
            // rl_skd is shown when isSdApplyStatus() is true and hidden otherwise, and is left as
            // is when the data is null.
            if (bean.errorType == null) {
                JxConfigBean jxConfigBean = (JxConfigBean) bean.data;
                if (jxConfigBean != null) {
                    mRlSKD.setVisibility(jxConfigBean.isSdApplyStatus() ? View.VISIBLE : View.GONE);
                }
            } else {
                ToastUtils.showCenterToast(bean.message);
            }
        }

    }

    private void getJxMerchantSignStatusInfo() {
        // Request 90 carries an empty JSON body; its reply is handled in onReqSuccess.
        post(90, new JSONObject());
    }

    private void xianjin() {
        // Builds the body of request 132: the total as a two-decimal US-format string, fixed
        // dataSource and payType values, and the stored remark. The reply opens the result page.
        JSONObject object = new JSONObject();
        try {
            object.put("amt", String.format(Locale.US, "%.2f", totalAmount));
            object.put("dataSource", 5);
            object.put("payType", "XJJZ");
            object.put("remark", PreferenceUtils.getStringDefault(mActivity, RemarkFrg.SCANREMARK));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(132, object.toString());
    }

    /**
     * Bound to clicks on tv_remark by the xUtils Event annotation. Dismissing the dialog re-reads
     * the remark, so an edit shows at once.
     */
    @Event(value = {R.id.tv_remark})
    private void remark(View v) {
        RemarkDialog remark_dlg = new RemarkDialog();
        remark_dlg.setOnDismissListener(new RemarkDialog.RemarkDismissListener() {
            @Override
            public void onDismiss() {
                initRemark();
            }
        });
        remark_dlg.show(getFragmentManager(), "remarkDialog");
        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.mainCollectPage, "设置备注");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remark is re-read on each resume to pick up any change made while away. The previous
        // page is Applict.activityName, or the first-page constant when that is empty.
        initRemark();
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.mainCollectPage, TextUtils.isEmpty(Applict.activityName) ? SensorsEventTracker.firstPage : Applict.activityName);
    }

    @Override
    public void onDestroyView() {
        // Clearing the stored remark and the activity name before super means the remark does not
        // outlive this view.
        PreferenceUtils.putDefault(mActivity, RemarkFrg.SCANREMARK, "");
        Applict.activityName = "";
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time spent on this page, held in the inherited length_time field.
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.mainCollectPage, length_time);
    }

    @Override
    public String getTitle() {
        return "扫一扫";
    }
}
