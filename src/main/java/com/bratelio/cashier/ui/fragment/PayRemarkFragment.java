/*
 * Edits the payment remark of the QrCodeRequest passed as a Serializable under "fragment_extra".
 * initView fills the edit box and an "n/20" counter, and a text watcher keeps the counter current.
 * Preview packs the device label, the text and the store name into a JSON string and opens
 * PayRemarkPreviewFragment. The sure button and the clear dialog both go through saveData, which
 * posts request action 50. For action 50, onReqSuccess copies the edit text into qrCode, publishes
 * it on the event bus under "FIX_SETTING", then closes the activity a second later.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 付款备注设置.
 */

@ContentView(R.layout.frg_pay_remark)
public class PayRemarkFragment extends BaseFrg {
    @ViewInject(R.id.tv_look_scan_preview)
    TextView mTvLookScanPreview;
    @ViewInject(R.id.tv_cancel_fix_money)
    TextView mTvCancelFixMoney;
    @ViewInject(R.id.et_cashier_content)
    EditText mEtCashierContent;
    @ViewInject(R.id.tv_content_length)
    TextView mTvContentLength;
    @ViewInject(R.id.tv_sure)
    TextView mTvSure;

    private QrCodeRequest qrCode;

    @Override
    public void initView() {
        super.initView();
        initEventBus();
        // Later steps dereference qrCode with no null check, so this argument is required.
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");

        //初始化展示备注内容
        if (!TextUtils.isEmpty(qrCode.paymentDescr)) {
            mEtCashierContent.setText(qrCode.paymentDescr);
            mTvCancelFixMoney.setVisibility(qrCode.paymentDescr.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            // The counter reads length/20; a 7-character remark shows "7/20". The 20 is only
            // displayed here and no check in this class enforces it.
            String s = qrCode.paymentDescr.length() + "/" + 20;
            mTvContentLength.setText(s);
            mTvCancelFixMoney.setVisibility(View.VISIBLE);
        } else {
            // With no remark there is nothing to clear, so the clear control is removed from the
            // layout.
            mTvCancelFixMoney.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.tv_look_scan_preview:
                JSONObject object = new JSONObject();
                Bundle bundle = new Bundle();
                String text = mEtCashierContent.getText().toString();
                // Preview is refused with a toast when the box is empty.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showCenterToast("请输入备注内容");
                    return;
                }
                try {
                    // The device label falls back to devicesName when devicesRemark is empty.
                    object.put("devicesRemark", TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark);
                    object.put("collectionContent", TextUtils.isEmpty(text) ? "收款内容" : text);
                    object.put("mnoName", qrCode.storeName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON goes over as a plain string, and the preview parses it back with
                // JSONObject.
                bundle.putSerializable("fragment_extra", object.toString());
                FrgActivity.start(getContext(), PayRemarkPreviewFragment.class.getName(), "付款备注预览", bundle);
                break;
            case R.id.tv_cancel_fix_money:
                DlgUtils.showConfirmCancelDialog(getActivity(), "是否取消备注设置", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only button index 0 clears the box and saves an empty remark; other
                        // indexes change nothing here.
                        if (i == 0) {
                            mEtCashierContent.setText("");
                            saveData(true);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }, "取消", "确定");
                break;
            case R.id.tv_sure:
                saveData(false);
                break;
        }
    }

    @Override
    public void onReqSuccess(int action, ResponseBean bean) {
        super.onReqSuccess(action, bean);
        // A failed response leaves qrCode and the screen unchanged.
        if (!bean.reqSuccess()) {
            return;
        }
        switch (action) {
            case 50:
                // qrCode takes the edited text only after the server accepts it. After a clear,
                // this copies the now-empty box.
                qrCode.paymentDescr = mEtCashierContent.getText().toString();
                // Subscribers on the "FIX_SETTING" tag receive the updated object.
                postEvent(qrCode, "FIX_SETTING");

                ToastUtils.showCenterToast("修改成功");
                // The finish is queued on a view and runs one second later, after the toast has
                // appeared.
                mTvLookScanPreview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                }, 1000);
                break;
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
                // The counter uses the new length, so typing a 12th character shows "12/20".
                String s1 = s.length() + "/20";
                mTvContentLength.setText(s1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void saveData(boolean isCancel) {
        String text = mEtCashierContent.getText().toString();
        // The event is logged before validation, so an empty save attempt is recorded too.
        SensorsEventTracker.getInstance().trackButtonClickContent(SensorsEventTracker.paymentRemarkPage, "保存按钮", text);
        JSONObject jsonObject = new JSONObject();
        try {
            // A cancel save always sends an empty remark, whatever is in the box.
            if (isCancel) {
                jsonObject.put("paymentDescr", "");
            } else {
                // Only a non-cancel save requires text.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showCenterToast("请输入备注内容");
                    return;
                }
                jsonObject.put("paymentDescr", mEtCashierContent.getText().toString());
            }
            // id names the QR code record to update.
            jsonObject.put("id", qrCode.id);
            // merchantNo is sent only when a merchant has been selected.
            if (!TextUtils.isEmpty(Applict.inst().deviceSelectMno)) {
                jsonObject.put("merchantNo", Applict.inst().deviceSelectMno);
            }
            // Action 50 ties the response back to the branch in onReqSuccess.
            post(50, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
