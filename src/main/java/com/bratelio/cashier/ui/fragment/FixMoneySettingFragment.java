/*
 * Edits the fixed amount and collection content of the QR code passed in fragment_extra. initView
 * fills the fields from the code's saved values, and two text watchers keep the counter, the
 * cancel button and the content box in step with what is typed. Preview validates the input and
 * opens FixMoneyPreviewFragment with a JSON summary. Save and cancel both send request 50 through
 * saveData. When request 50 succeeds, the new values are written back into qrCode and posted with
 * tag FIX_SETTING, and then the activity closes.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.CashierInputFilter;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 固定金额设置
 */
@ContentView(R.layout.frg_fix_money_setting)
public class FixMoneySettingFragment extends BaseFrg {

    @ViewInject(R.id.tv_cancel_fix_money)
    TextView mTvCancelFixMoney;
    @ViewInject(R.id.et_fix_money)
    EditText mEtFixMoney;
    @ViewInject(R.id.et_cashier_content)
    EditText mEtCashierContent;
    @ViewInject(R.id.tv_content_length)
    TextView mTvContentLength;
    @ViewInject(R.id.tv_look_scan_preview)
    TextView mTvLookScanPreview;
    @ViewInject(R.id.tv_sure)
    TextView mTvSure;
    @ViewInject(R.id.ll_cashier_container)
    LinearLayout mLlCashierContainer;

    /**
     * Code being edited; it must be present in the arguments. It is updated in place after a
     * successful save, before being posted to subscribers.
     */
    private QrCodeRequest qrCode;

    @Override
    public void initView() {
        super.initView();
        initEventBus();
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");
        //默认情况下不能输收款内容
        mEtFixMoney.setFilters(new InputFilter[]{new CashierInputFilter(2)});
        // The content box and cancel button appear only when both a saved amount and saved content
        // exist; for example, a code with amt 5.00 but no content opens with both hidden.
        if (TextUtils.isEmpty(qrCode.amt) || TextUtils.isEmpty(qrCode.collectionContent)) {
            mLlCashierContainer.setVisibility(View.GONE);
            mTvCancelFixMoney.setVisibility(View.GONE);
        } else {
            mLlCashierContainer.setVisibility(View.VISIBLE);
            mTvCancelFixMoney.setVisibility(View.VISIBLE);

            mEtFixMoney.setText(qrCode.amt);
            mEtCashierContent.setText(qrCode.collectionContent);
            // In this branch amt is non-empty, so the condition is false and the result is always
            // VISIBLE.
            mTvCancelFixMoney.setVisibility("".length() == qrCode.amt.length() ? View.INVISIBLE : View.VISIBLE);
            // The counter shows typed length over 10; for example, 4 characters gives 4/10. The
            // content watcher keeps it current.
            mTvContentLength.setText(qrCode.collectionContent.length() + "/10");
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        setOnClickListeners(mTvCancelFixMoney, mTvSure, mTvLookScanPreview);
        mEtCashierContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvContentLength.setText(s.length() + "/10");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtFixMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //固定金额输入框内容为空时取消金额按钮和文案输入框需要隐藏
                if (s.length() == 0) {
                    mTvCancelFixMoney.setVisibility(View.GONE);
                    mLlCashierContainer.setVisibility(View.GONE);
                    mEtCashierContent.setText("");
                } else {
                    // Cancel comes back only for a code that already had a saved amount, because a
                    // new code has nothing to cancel.
                    if (mTvCancelFixMoney.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(qrCode.amt)) {
                        mTvCancelFixMoney.setVisibility(View.VISIBLE);
                    }
                    //固定金额不为空时，文案提示输入框需要显示
                    if (mLlCashierContainer.getVisibility() != View.VISIBLE) {
                        mLlCashierContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.tv_cancel_fix_money:
                DlgUtils.showConfirmCancelDialog(getActivity(), "是否取消固定金额设置", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 confirms. Clearing the amount field first hides the content box
                        // through its watcher, then saveData(true) sends the empty values without
                        // validation.
                        if (which == 0) {
                            mEtFixMoney.setText("");
                            mEtCashierContent.setText("");
                            saveData(true);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "取消", "确定");

                break;
            case R.id.tv_look_scan_preview:
                Bundle bundle = new Bundle();
                String data = mEtFixMoney.getText().toString();
                String contentData = mEtCashierContent.getText().toString();
                // Same checks as saveData: compareTo ignores scale, so 0.00 counts as zero, and
                // 100000 exceeds the 99999.99 cap.
                BigDecimal bigDecimalTemp = MoneyUtils.parseAmount(data);
                if (BigDecimal.ZERO.compareTo(bigDecimalTemp) == 0) {
                    ToastUtils.showContextToast(mActivity, "收款金额必须大于0");
                    return;
                } else if (bigDecimalTemp.compareTo(new BigDecimal("99999.99")) > 0) {
                    ToastUtils.showContextToast(mActivity, "收款金额不可超过99999.99");
                    return;
                } else if (TextUtils.isEmpty(contentData)) {
                    ToastUtils.showContextToast(mActivity, "请输入收款内容");
                    return;
                }
                data = MoneyUtils.formatScale(2, data);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("amt", TextUtils.isEmpty(data) ? "收款金额" : data);
                    jsonObject.put("devicesRemark", TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark);
                    jsonObject.put("collectionContent", TextUtils.isEmpty(contentData) ? "收款内容" : contentData);
                    // The preview shows mnoName as the store name.
                    jsonObject.put("mnoName", qrCode.storeName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passed as a JSON string; FixMoneyPreviewFragment reads it back with getString.
                bundle.putSerializable("fragment_extra", jsonObject.toString());
                FrgActivity.start(getContext(), FixMoneyPreviewFragment.class.getName(), "固定金额预览", bundle);
                break;
            case R.id.tv_sure:
                saveData(false);
                break;
        }
    }

    private void saveData(boolean isCancel) {
        String data = mEtFixMoney.getText().toString();
        String contentData = mEtCashierContent.getText().toString();
        // Validation and tracking run only for a real save; a cancel sends whatever the fields
        // hold, which after the cancel dialog is empty.
        if (!isCancel) {
            BigDecimal bigDecimalTemp = MoneyUtils.parseAmount(data);
            if (BigDecimal.ZERO.compareTo(bigDecimalTemp) == 0) {
                ToastUtils.showContextToast(mActivity, "收款金额必须大于0");
                return;
            } else if (bigDecimalTemp.compareTo(new BigDecimal("99999.99")) > 0) {
                ToastUtils.showContextToast(mActivity, "收款金额不可超过99999.99");
                return;
            } else if (TextUtils.isEmpty(contentData)) {
                ToastUtils.showContextToast(mActivity, "请输入收款内容");
                return;
            }
            data = MoneyUtils.formatScale(2, data);
            SensorsEventTracker.getInstance().trackButtonClickMoneyContent("固定收款金额页", "保存", data, contentData);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amt", data);// 金额
            // Content is read again from the field rather than from contentData; both hold the
            // same text here.
            jsonObject.put("collectionContent", mEtCashierContent.getText().toString());
            jsonObject.put("id", qrCode.id);
            // merchantNo is added only when a device merchant number was set app-wide; otherwise
            // the field is left out.
            if (!TextUtils.isEmpty(Applict.inst().deviceSelectMno)) {
                jsonObject.put("merchantNo", Applict.inst().deviceSelectMno);
            }
            post(50, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReqSuccess(int reqCode, ResponseBean bean) {
        super.onReqSuccess(reqCode, bean);
        if (bean.reqSuccess()) {
            if (reqCode == 50) {
                String data = mEtFixMoney.getText().toString();
                // Only a non-empty amount is reformatted, so after a cancel qrCode.amt becomes
                // empty.
                if (!TextUtils.isEmpty(data)) {
                    data = MoneyUtils.formatScale(2, data);
                }
                qrCode.amt = data;
                qrCode.collectionContent = mEtCashierContent.getText().toString();
                // Subscribers to FIX_SETTING receive this same updated qrCode object; a failed
                // request 50 gets no handling beyond the base class call above.
                postEvent(qrCode, "FIX_SETTING");
                mActivity.finish();
            }
        }
    }
}
