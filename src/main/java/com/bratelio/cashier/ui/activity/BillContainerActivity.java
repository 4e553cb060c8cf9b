/*
 * Screen that hosts the bill record list: it sets the act_bill_container layout and places a
 * BillRecordFrgNew inside it during initView. Its title shows the store or merchant name, and for
 * some roles a tap on it opens a store picker web page. The back and filter icons are handled
 * through the base onClick(int) hook. On resume it records analytics, warns when there is no
 * network, and may show a bill-listening guide; on pause it reports how long the page was shown.
 */
package com.bratelio.cashier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.fragment.BillRecordFrgNew;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.NetworkUtils;

import helper.ActivityHelper;

import api.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import account.ListenModeManager;

@ContentView(R.layout.act_bill_container)
public class BillContainerActivity extends BaseActivity {

    @ViewInject(R.id.iv_bar_left)
    ImageView ivGoback;
    @ViewInject(R.id.iv_select_condition)
    ImageView ivSelectCondition;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    private UserInfo user;

    @Override
    public void initView() {
        super.initView();
        user = Applict.inst().getUserInfo();
        final BillRecordFrgNew intf = new BillRecordFrgNew();
        intf.setArguments(SingleFrg.getBundle());
        // commitNow adds the fragment synchronously, so it is attached before setEvents and
        // setData run, and the base onClick can forward clicks to it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, intf).commitNow();

        // With jxsqIsOpen false, the title is the store name when a storeId is set. Otherwise it
        // is blindMnoOfTokenMerName, or merchantName when that is empty.
        if (!user.jxsqIsOpen) {
            if (!TextUtils.isEmpty(user.storeId)) {
                tvTitle.setText(user.storeName);
            } else {
                tvTitle.setText(TextUtils.isEmpty(user.blindMnoOfTokenMerName)?user.merchantName:user.blindMnoOfTokenMerName);
            }
        }

        // Only roleId "1" with no storeId, or roleId "4", gets the dropdown icon and the title
        // tap; every other user sees a plain title.
        if (("1".equals(user.roleId) && TextUtils.isEmpty(user.storeId)) || ("4".equals(user.roleId))) {
            tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_more_black, 0);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    String current = "";
                    // Builds the current query value. Example: merchantType "03" with an empty
                    // blindMnoOfToken and mno "M1" gives current=M1; any other merchantType gives
                    // current=ALL.
                    if ("03".equals(user.merchantType)) {
                        current = TextUtils.isEmpty(user.blindMnoOfToken) ? user.mno : user.blindMnoOfToken;
                    } else {
                        current = "ALL";
                    }

                    FrgActivity.start(BillContainerActivity.this,
                            WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.STORE_SELECT_URL + "?from=1&current=" + current), true);
                    SensorsEventTracker.getInstance().trackButtonClickDefault("实时账本页", "顶部选择按钮");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(int vi) {
        // The base hook is empty, but it is called anyway, in case a later base version adds
        // handling.
        super.onClick(vi);

        switch (vi) {
            case R.id.iv_bar_left:
                finish();
                break;
            case R.id.iv_select_condition:
                FrgActivity.start(BillContainerActivity.this,
                        WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.BILL_FILTER_URL + "?isVip=00&isAreaAva=1"), true);
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.realTimeBookPage,"交易账单","筛选");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so ActivityHelper already knows this activity while
        // the base runs injection and init().
        ActivityHelper.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause() runs first because it computes length_time, which is reported here.
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.realTimeBookPage, length_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.realTimeBookPage, getIntent().getStringExtra("from"));
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // The retry button posts event 1 under "REFRESH_NET" and closes the dialog only once
            // the network is back; otherwise it shows a toast and leaves the dialog open.
            DlgUtils.showNotNetDialog(this, (dialog, which) -> {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    postEvent(1, "REFRESH_NET");
                    dialog.dismiss();
                } else {
                    ToastUtils.showCenterToast("网络不可用");
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
        }

        // The guide is shown whenever the isFirstShowBillListen preference reads false and listen
        // mode is off; nothing here sets that preference, so it can appear on every resume.
        if (!PreferenceUtils.getBooleanDefault(this, "isFirstShowBillListen")
                && !ListenModeManager.getInstance().isEnabled()) {
            DlgUtils.showBillGuideDialog(this).show();
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // These icons use the activity as their listener, so their clicks reach onClick(int) above
        // through the base onClick(View).
        this.setOnClickListeners(ivGoback, ivSelectCondition);
    }
}
