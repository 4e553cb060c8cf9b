/*
 * Settings screen with two switches: a QR credit-card collection switch, and a contract-signed
 * installment switch whose row depends on a signing status. Each resume calls getData, which sends
 * request 116 for the credit switch state and request 140 for the signing status, and onReqSuccess
 * handles each reply by its event number. Taps on the rows go through onClick. The credit switch
 * is flipped at once, sent as request 117, and flipped back if that fails. The installment switch
 * changes only after request 142 succeeds. The last signing status is kept in jdStatus and decides
 * what a tap on the second row does.
 */
package com.bratelio.cashier.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.ContractSignBean;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;

import api.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_cashier_set)
public class CashierSetFrg extends SingleFrg {

    @ViewInject(R.id.cb_qr_credit_switch)
    CheckBox mCbQrCreditSwitch;
    @ViewInject(R.id.r1)
    RelativeLayout mRl;
    @ViewInject(R.id.r2)
    RelativeLayout mRlSign;
    @ViewInject(R.id.cb_switch)
    CheckBox cb_switch;
    @ViewInject(R.id.tv_jd_sign_status)
    TextView mTvJdSignStatus;

    /**
     * Last signing status from reply 140. It stays null until that reply carries data, and while
     * it is null a tap on the second row does nothing.
     */
    ContractSignBean jdStatus;

    private final String pageName = "收款设置页";

    /**
     * 01: 关闭开关 能关
     * 02：打开开关 能开
     */
    private String currentStatus = "02";

    @Override
    public void initView() {
        super.initView();
        SensorsEventTracker.getInstance().trackPageShow(pageName);
        setTitle("收款设置");
        // Both rows are the tap targets handled in onClick; the checkboxes inside them are set
        // from code.
        setOnClickListeners(mRl, mRlSign);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes both switches, including after coming back from the
        // agreement web page opened in onClick.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // length_time is an inherited field; it is reported as the time spent on this page when
        // leaving it.
        SensorsEventTracker.getInstance().trackPageLength(pageName, length_time);
    }

    @Override
    public void onReqSuccess(int evt, ResponseBean data) {
        super.onReqSuccess(evt, data);
        String noErrorMsg = "操作失败，请稍后重试";
        if (evt == 116) {
            if (data.errorType == null) {
                // Reply 116 carries the switch code itself: "02" checks the box, and any other
                // value, including null, unchecks it.
                mCbQrCreditSwitch.setChecked("02".equals(data.data));
            } else {
                ToastUtils.showCenterToast(!TextUtils.isEmpty(data.message) ? data.message : noErrorMsg);
            }

        } else if (evt == 117) {
            if (data.errorType == null) {
                // dlgLoad is an inherited field and may be null, hence the check.
                if (dlgLoad != null) {
                    dlgLoad.dismiss();
                }
                ToastUtils.showCenterToast("设置成功");
            } else {
                // The box was already flipped in onClick before request 117 was sent, so an error
                // reply flips it back. For example, unchecked, then tapped to checked, then an
                // error, ends unchecked again.
                mCbQrCreditSwitch.setChecked(!mCbQrCreditSwitch.isChecked());
                ToastUtils.showCenterToast(!TextUtils.isEmpty(data.message) ? data.message : noErrorMsg);
            }
        } else if (evt == 140) {
            // An empty reply leaves both the row and jdStatus as they were.
            if (data.data == null) {
                return;
            }
            jdStatus = getJdStatus(data);
            // Status "04" hides the signing row entirely. Any other status shows it, and a status
            // outside 00–03 keeps the previous label and colours.
            if (!"04".equals(jdStatus.status)) {
                mRlSign.setVisibility(View.VISIBLE);
                switch (jdStatus.status) {
                    case "01"://已禁用
                    case "02"://已禁用
                        mTvJdSignStatus.setText("已禁用");
                        mTvJdSignStatus.setTextColor(Color.parseColor("#FF3B30"));
                        mTvJdSignStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_sign_status_02));
                        break;
                    case "00"://已签约
                        mTvJdSignStatus.setText("已签约");
                        mTvJdSignStatus.setTextColor(Color.parseColor("#ED7F39"));
                        mTvJdSignStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_sign_status_00));
                        break;
                    case "03"://未签约
                        mTvJdSignStatus.setText("未签约");
                        mTvJdSignStatus.setTextColor(Color.parseColor("#999999"));
                        mTvJdSignStatus.setBackground(getContext().getResources().getDrawable(R.drawable.bg_sign_status_03));
                        break;
                }
                // switchSts 1 means on; any other value shows the box unchecked.
                cb_switch.setChecked(jdStatus.switchSts == 1);
            } else {
                mRlSign.setVisibility(View.GONE);
            }
        } else if (evt == 142) {//修改状态
            // On an error the message is shown as is and the box is left unchanged.
            if (!TextUtils.isEmpty(data.errorType)) {
                ToastUtils.showCenterToast(data.message);
                return;
            }
            if (TextUtils.isEmpty(data.errorType)) {
                // Success flips the box, matching the value changeJdSignStatus sent: a checked box
                // sent "2" and now becomes unchecked.
                cb_switch.setChecked(!cb_switch.isChecked());
            }
        }

    }

    @Override
    public void onReqFailure(int evt, HttpException ex, String msg) {
        super.onReqFailure(evt, ex, msg);
        if (evt == 116) {
        } else if (evt == 117) {
            // This is the same rollback as an error reply to 117, since the box was flipped before
            // sending.
            mCbQrCreditSwitch.setChecked(!mCbQrCreditSwitch.isChecked());
        }
    }

    private void getData() {
        JSONObject json = new JSONObject();
        post(116, json);
        try {
            // The "type" field "00" is meant for the signing-status query 140.
            json.put("type", "00");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(140, json);

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.r1:
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "二维码贷记卡收款开关按钮");
                // The box is flipped first so that changeStatus reads the new state; replies to
                // 117 undo it on an error or a failure.
                mCbQrCreditSwitch.setChecked(!mCbQrCreditSwitch.isChecked());
                changeStatus(mCbQrCreditSwitch.isChecked());
                break;
            case R.id.r2:
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "京东白条分期开关按钮");
                if (jdStatus != null) {
                    // Statuses 01 and 02 (disabled) only show a toast, and 03 (unsigned) asks to
                    // sign first. Any remaining status, such as 00, toggles the switch.
                    if ("01".equals(jdStatus.status) || "02".equals(jdStatus.status)) {
                        ToastUtils.showCenterToast("该产品已禁用，如有疑问请联系业务经理");
                    } else if ("03".equals(jdStatus.status)) {
                        DlgUtils.showConfirmSignDialog(getActivity(), "开通该功能需签署协议，是否继续", (dialog, which) -> {
                            // which == 0 opens the agreement URL in a web fragment; other choices
                            // are only tracked.
                            if (which == 0) {
                                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.JD_SIGN_AGREEMENT), true);
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }, "取消", "去签署");
                    } else {
                        // Turning the switch off needs confirmation (which == 1), while turning it
                        // on is sent at once.
                        if (cb_switch.isChecked()) {
                            DlgUtils.showConfirmSignDialog(getActivity(), "确定要关闭京东白条分期吗?", (dialog, which) -> {
                                if (which == 1) {
                                    changeJdSignStatus();
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }, "确定关闭", "我在想想");
                        } else {
                            changeJdSignStatus();
                        }
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends the opposite of the box's current state as switchSts: a checked box sends "2" (off)
     * and an unchecked box sends "1" (on). The box itself changes only when reply 142 succeeds.
     */
    private void changeJdSignStatus() {
        JSONObject json = new JSONObject();
        try {
            json.put("switchSts", cb_switch.isChecked() ? "2" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(142, json);
    }

    /**
     * Maps the new box state to the server code, checked to "02" and unchecked to "01". It keeps
     * the code in currentStatus and posts it as a JSON string through postForWeb as request 117.
     */
    private void changeStatus(boolean isChecked) {
        currentStatus = isChecked ? "02" : "01";
        JSONObject json = new JSONObject();
        try {
            json.put("qrCodeCreditSwitch", currentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postForWeb(117, json.toString());
    }

    /**
     * Casts the reply payload; a payload of any other type throws ClassCastException.
     */
    private ContractSignBean getJdStatus(ResponseBean data) {
        return (ContractSignBean) data.data;
    }

}
