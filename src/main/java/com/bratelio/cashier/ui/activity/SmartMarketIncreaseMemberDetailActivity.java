/*
 * Shows the accumulated-member detail screen. setData sends GET request 115, and onReqSuccess sets
 * the chart title, the total member count and the monthly growth bars from the reply. Chart errors
 * are logged and do not stop the rest of the handler.
 */
package com.bratelio.cashier.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.VipIncreaseBean;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.widget.BarChartMemberView;

//累计会员小详情
public class SmartMarketIncreaseMemberDetailActivity extends ToolsBarActivity {
    private TextView mTvNumberPeople;
    private TextView mTvFigureTitle;
    private BarChartMemberView mBarChartMemberView;

    @Override
    public void initEventBus() {
        super.initEventBus();
    }

    @Override
    public void initView() {
        super.initView();
        mBarChartMemberView = v(R.id.iv_figure);
        mTvNumberPeople = v(R.id.tv_number_people);
        mTvFigureTitle = v(R.id.tv_figure_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        setTitle("累计会员数");
    }


    @Override
    public void onReqSuccess(int reqCode, ResponseBean responseBean) {
        super.onReqSuccess(reqCode, responseBean);
        if (reqCode == 115) {
            VipIncreaseBean data = (VipIncreaseBean) responseBean.data;
          // The title is built from str_month_last_increase with a fixed argument of 3, whatever
          // the reply holds.
          mTvFigureTitle.setText(getString(R.string.str_month_last_increase,3));
            // The count is shown with the "人" unit appended.
            mTvNumberPeople.setText(data.vipCount + "人");
            LogUtils.logError("=========" + data.toString());
            // A failure inside the chart's setData is caught and logged, so the title and count
            // set above stay on screen.
            try {
                mBarChartMemberView.setData(data.vipIncreaseList);
            } catch (Exception e) {
                LogUtils.logError("=========" + e.getMessage());
            }
        }
    }

    @Override
    public void setData() {
        super.setData();

        get(115, "");
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market_increase_member;
    }
}
