/*
 * Hosts a two-tab cashier screen: a ViewPager holding the scan cashier and the QR cashier pages,
 * linked to a TabLayout. The screen opens on the scan tab only when the boolean argument
 * "fragment_extra" is true, and otherwise on the QR tab, so the arguments bundle must be set.
 * Clicks are passed to both pages, and leaving the screen clears the saved "scan_remark"
 * preference.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.ui.adapter.FragmentAdapter;
import com.bratelio.cashier.utils.PreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_cashier_desk)
public class CashierDeskFrg extends SingleFrg {
    @ViewInject(R.id.vp_content)
    ViewPager mViewPager;
    @ViewInject(R.id.tab_cashier)
    TabLayout mTabLayout;
    QRcodeCashierFrg qRcodeCashierFrg;
    ScanCashierFrg scanCashierFrg;
    FragmentAdapter adapter;

    @Override
    public void initView() {
        mActivity.setFullScreen();
        scanCashierFrg = new ScanCashierFrg();
        qRcodeCashierFrg = new QRcodeCashierFrg();
        // The adapter's page order decides the tabs: index 0 is the scan page and index 1 is the
        // QR page.
        adapter = new FragmentAdapter(getChildFragmentManager(), scanCashierFrg, qRcodeCashierFrg);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        super.initView();

        Bundle argumentBundle = getArguments();
        if (!argumentBundle.getBoolean("fragment_extra")) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        // The click is forwarded to both pages, and each one handles the views it knows about.
        scanCashierFrg.onClick(v);
        qRcodeCashierFrg.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Event(R.id.iv_back)
    private void back(View view) {
        mActivity.finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //重置扫码备注
        PreferenceUtils.putDefault(mActivity,"scan_remark","");
    }
}
