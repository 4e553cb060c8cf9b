/*
 * Shows a device-binding confirmation page. It toasts the "fragment_extra" argument, looks up its
 * views by id, makes the content and button rows visible, and fills in the heading, description
 * and confirm text. The close buttons finish the hosting activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.utils.ToastUtils;

/**
 * Views are looked up in initView rather than injected, so every view field is null until initView
 * has run.
 */
public class ScanResultFrg extends BaseFrg {
    private TextView tvTypeSure;
    private TextView tvDesc;
    private TextView tvClose;
    private TextView tvSure;
    private LinearLayout mContainer;
    private LinearLayout mLlBtnContainer;
    private TextView tvTimeOutDesc;
    private TextView tvTimeOutClose;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_scan_result;
    }

    @Override
    public void initView() {
        super.initView();
        // Expects an arguments bundle: getArguments() is used without a null check.
        ToastUtils.showCenterToast(getArguments().getString("fragment_extra"));
        setTitle("登录会生活");
        tvTypeSure = (TextView) getView(R.id.tv_type_sure);
        tvDesc = (TextView) getView(R.id.tv_desc);
        tvClose = (TextView) getView(R.id.tv_close);
        tvSure = (TextView) getView(R.id.tv_sure);
        mContainer = (LinearLayout) getView(R.id.container);
        mLlBtnContainer = (LinearLayout) getView(R.id.ll_btn_container);
        tvTimeOutDesc = (TextView) getView(R.id.tv_time_out_desc);
        tvTimeOutClose = (TextView) getView(R.id.tv_time_out_close);


        // Both rows are made visible here, since their layout state is not relied on.
        mContainer.setVisibility(View.VISIBLE);
        mLlBtnContainer.setVisibility(View.VISIBLE);
        tvTypeSure.setText("设备绑定确认");
        tvDesc.setText("您正在新设备上使用XXXX (应用名) ，是否确认绑定该设备");
        tvSure.setText("确认绑定");
    }

    @Override
    public void setData() {
        super.setData();
    }

    @Override
    public void onClick(int resId) {
        // Only these ids close the activity. Any other id, including tv_sure, does nothing
        // here.
        switch (resId) {
            case R.id.btn_close:
            case R.id.tv_close:
            case R.id.tv_time_out_close:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // Click listeners are set on confirm, close and time-out close; only the two close views
        // end the screen in onClick.
        setOnClickListeners(tvSure, tvClose, tvTimeOutClose);
    }
}
