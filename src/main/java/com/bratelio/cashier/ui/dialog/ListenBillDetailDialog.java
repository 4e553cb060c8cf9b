/*
 * Bottom dialog showing the details of one trade, passed in as a serialized TranInfo under the
 * "tranInfo" argument. initView derives flags from the record: refund allowed, reversal, bank-card
 * payment, batch number present, fee present. It then logs a show event and stores the record on
 * the application object. Last, it builds the detail rows by adding key/value cells in a fixed
 * order. The close button only dismisses; the refund button opens the refund web page in
 * FrgActivity and then dismisses.
 */
package com.bratelio.cashier.ui.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.TranInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.PayViewUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;

import api.ApiConfig;

/**
 * 监听支付账单详情
 */
public class ListenBillDetailDialog extends BaseDialog {

    /**
     * Read from the arguments in initView; initView also assigns it to
     * Applict.inst().queryTranInfo.
     */
    private TranInfo queryTranInfo;

    /**
     * The cell is inflated with a null parent, so the container gives it default layout params. A
     * null or empty value shows "--". The refund-amount key shows its value in red and bold; the
     * business-amount key shows it in bold.
     */
    private void addItem(LinearLayout container, String key, String value) {
        View item = getLayoutInflater().inflate(R.layout.item_bill_detail_cell,null);
        TextView keyView = item.findViewById(R.id.tv_key);
        keyView.setText(key);
        TextView valueView = item.findViewById(R.id.tv_value);
        valueView.setText(TextUtils.isEmpty(value) ? "--" : value);
        if ("退款金额".equals(key)) {
            valueView.setTextColor(getResources().getColor(R.color.c_ff3b30));
        }
        if ("退款金额".equals(key) || "营业金额".equals(key)) {
            valueView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        container.addView(item);
    }

    private void initView(View v) {
        Bundle b = getArguments();
        if (b != null) {
            queryTranInfo = (TranInfo) b.getSerializable("tranInfo");
        }
        // The refund button is visible only when isRefund is "1" and zeroActiveFlg is not "01".
        boolean isRefund = "1".equals(queryTranInfo.isRefund) && !"01".equals(queryTranInfo.zeroActiveFlg);
        // A tranIdent of "-" marks a reversal; the amount row is then labelled as refund amount
        // instead of business amount.
        boolean isReverse = "-".equals(queryTranInfo.tranIdent);
        // Bank-card payments get batch/serial and orderNo rows; all other pay types start with the
        // refundNo row.
        boolean hasPosInfo = "银行卡".equals(queryTranInfo.payType);
        boolean hasBatNo = !hasPosInfo && !TextUtils.isEmpty(queryTranInfo.batNo);
        // The fee row needs both a rate and an amount, and a bank-card reversal never shows it.
        boolean hasRecfee = !TextUtils.isEmpty(queryTranInfo.recfeeAmtRate) && !TextUtils.isEmpty(queryTranInfo.recfeeAmt);
        if ("银行卡".equals(queryTranInfo.payType) && isReverse) {
            hasRecfee = false;
        }

        // payTime is expected to be "yyyy-MM-dd HH:mm:ss"-like, with one space. t[0] loses its
        // dashes and t[1] is the time. A missing part is sent as an empty string.
        String time = queryTranInfo.payTime;
        // A null payTime becomes "", which splits to one element. That gives an empty time in the
        // event and "--" in the title.
        String[] t = (time == null ? "" : time).split(" ");

        SensorsEventTracker
                .getInstance()
                .trackModShowPay(
                        SensorsEventTracker.realTimeBookListenPage,
                        "交易详情弹窗",
                        t.length > 0 ? t[0].replace("-", "") : "",
                        t.length > 1 ? t[1] : "",
                        queryTranInfo.amt,
                        isRefund ? "收款" : "退款"
                );

        // Overwritten each time the view is built, so the application object holds the most
        // recently shown record.
        Applict.inst().queryTranInfo = queryTranInfo;
        LinearLayout container = v.findViewById(R.id.ll_container);

        ImageView payTypeIcon = v.findViewById(R.id.iv_pay_type);
        payTypeIcon.setImageResource(PayViewUtils.getPayTypeIcon(queryTranInfo.payType));

        TextView titleView = v.findViewById(R.id.title);
        TextView returnView = v.findViewById(R.id.tv_return);
        // The title shows only the time part; it shows "--" when payTime is empty or has no space.
        if (TextUtils.isEmpty(queryTranInfo.payTime)) {
            titleView.setText("--");
        } else {
            titleView.setText(t.length > 1 ? t[1] : "--");
        }
        ImageView closeView = v.findViewById(R.id.iv_close);
        returnView.setVisibility(isRefund ? View.VISIBLE : View.GONE);
        // Rows appear in this order: amount, fee, encouragement extra, identifiers, then pay way,
        // device and staff.
        addItem(container, isReverse ? "退款金额" : "营业金额", queryTranInfo.amt);
        if (hasRecfee) {
            addItem(container, "手续费", queryTranInfo.recfeeAmt);
        }

        if (!TextUtils.isEmpty(queryTranInfo.encourae)) {
            addItem(container, "鼓励金额外实收", queryTranInfo.encourae);
        }

        if (hasPosInfo) {
            addItem(container, "批次/流水号", queryTranInfo.batNo + "/" + queryTranInfo.posSeqNo);
            addItem(container, "交易单号", queryTranInfo.orderNo);
        } else {
            addItem(container, "会生活单号", queryTranInfo.refundNo);
            // Non-card payments show batch/serial when batNo is set. Otherwise they show
            // transactionId, labelled by pay type, and that row appears only when PayViewUtils
            // returns a non-empty label.
            if (hasBatNo) {
                addItem(container, "批次/流水号", queryTranInfo.batNo + "/" + queryTranInfo.posSeqNo);
            } else {
                String orderNoLabel = PayViewUtils.getPayOrderNoLabel(queryTranInfo.payType);
                if (!TextUtils.isEmpty(orderNoLabel)) {
                    addItem(container, orderNoLabel, queryTranInfo.transactionId);
                }
            }
        }


        addItem(container, "收款类型", queryTranInfo.payWay);
        addItem(container, "收款设备", queryTranInfo.deviceName);
        addItem(container, "员工", queryTranInfo.userName);
        closeView.setOnClickListener(v1 -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v1);
        });
        // This button can be tapped only when isRefund made it visible above.
        returnView.setOnClickListener(v12 -> {
            Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.refundUrl);
            FrgActivity.start(getActivity(), WebFrg.class.getName(), bundle, true);
            SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.realTimeBookListenPage, "交易详情弹窗", "退款");

            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v12);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the frameless keyboard dialog theme; it is set here because the style must be in
        // place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.KeyBoardDialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on BaseDialog.onStart for mDialog, mWindow and the full-width layout, then keeps
        // outside taps from closing the dialog and pins it to the bottom.
        mDialog.setCanceledOnTouchOutside(false);
        mWindow.setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bill_detail, container, false);
        initView(view);
        return view;
    }
}
