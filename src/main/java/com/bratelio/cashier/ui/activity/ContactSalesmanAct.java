/*
 * Shows a salesman contact screen whose button dials the salesman's phone. On every resume it
 * posts request 91 with the logged-in user's mno serialized by Gson. When request 91 succeeds,
 * onReqSuccess copies the mobile number from the returned SalesmanInfo into phoneNum. Clicking the
 * button opens the dialer with that number, or shows an info dialog while no number has arrived.
 * setData shows the button only to admins.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.request.MnoRequest;
import com.bratelio.cashier.bean.SalesmanInfo;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.LogUtils;

/**
 页面逻辑 ：
 1.调用91接口，返回业务员信息
 2.通过返回的业务员信息，设置业务员电话号码拨打电话功能
 3.点击拨打电话触发SensorsData 数据上报
 */

public class ContactSalesmanAct extends ToolsBarActivity {

    private Button mButton;
    private UserInfo user;
    /**
     * Stays null until request 91 returns a SalesmanInfo, so a click before the response lands in
     * the "no number" dialog branch.
     */
    private String phoneNum;

    /**
     * Captured once at construction; it can be null, which onResume handles by sending an empty
     * mno.
     */
    public ContactSalesmanAct() {
        user = Applict.inst().getUserInfo();
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     */
    private void callPhone(String phoneNum) {
        // ACTION_DIAL only pre-fills the dialer, so the user still confirms the call and no call
        // permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 拨打电话（直接拨打电话）
     */
    private void callPhoneAutomatic(String phoneNum) {
        // ACTION_CALL starts the call immediately, which on Android requires the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_contact_salesman;
    }

    @Override
    public void initView() {
        super.initView();
        mButton = v(R.id.btn_contact_sale);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The two checks are complementary and phoneNum does not change between them, so
                // exactly one branch runs per click.
                if (!TextUtils.isEmpty(phoneNum)) {
                    callPhone(phoneNum);
                }
                if (TextUtils.isEmpty(phoneNum)) {
                    DlgUtils.showInfoConfirmDialog(ContactSalesmanAct.this, null, "暂无业务员电话", "确定");
                }
                // Runs after either branch, so every click is reported to SensorsData, including
                // clicks that find no number.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean result) {
        super.onReqSuccess(reqId, result);

        if (91 == reqId) {
            // Other request ids fall through to the log below; for 91 the response data is cast
            // directly to SalesmanInfo.
            SalesmanInfo salesmanInfo = (SalesmanInfo) result.data;
            if (salesmanInfo != null) {
                phoneNum = salesmanInfo.getMobile();
            } else {
                LogUtils.logDebug("没有数据");
            }
        }
        LogUtils.logDebugTag(getClass().getName(), result.toString());
    }

    /**
     * 请求网络接口
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Requests again on every resume, so returning from the dialer refreshes phoneNum.
        String mno = user == null ? "" : user.mno;
        MnoRequest mnoRequest = new MnoRequest(mno);
        postForWeb(91, new Gson().toJson(mnoRequest));
    }

    @Override
    public void setData() {
        super.setData();
        setTitle(getResources().getString(R.string.smart_market));
        // Non-admins never see the button, so the dial path is reachable only for admins.
        mButton.setVisibility(isAdmin() ? View.VISIBLE:View.GONE);
    }
}
