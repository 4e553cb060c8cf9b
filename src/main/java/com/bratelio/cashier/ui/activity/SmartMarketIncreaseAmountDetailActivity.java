/*
 * Shows the accumulated-income detail screen. setData sends GET request 114, and onReqSuccess
 * draws the returned list in the bar chart and fills the total income and expense figures.
 * initView must have bound the views before that reply arrives.
 */
package com.bratelio.cashier.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.IncomeExpenseStats;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.widget.BarChartView;

//累计增收详情
public class SmartMarketIncreaseAmountDetailActivity extends ToolsBarActivity {
    private BarChartView mBarChartView;
    private TextView mTvIncome, mTvExpense, mTvFigureTitle;

    @Override
    public void initEventBus() {
        super.initEventBus();
    }

    @Override
    public void initView() {
        super.initView();
        mBarChartView = v(R.id.iv_figure);
        mTvIncome = v(R.id.tv_number_people);

        mTvExpense = v(R.id.tv_cell_value_expenditure);
        mTvFigureTitle = v(R.id.tv_figure_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        setTitle("累计增收详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReqSuccess(int reqCode, ResponseBean responseBean) {
        super.onReqSuccess(reqCode, responseBean);
        // Only reply 114 is handled. Other codes go no further than the base class.
        if (reqCode == 114) {
            IncomeExpenseStats bean = (IncomeExpenseStats) responseBean.data;
            // The chart takes bean.list as-is. The totals below it come from separate fields of
            // the same reply.
            mBarChartView.setData(bean.list);
            mTvExpense.setText(MoneyUtils.formatWanOrRaw(bean.totalExpenses) + "元");
            // Income goes through MoneyUtils.formatWan, while expense above goes through
            // formatWanOrRaw. Both get "元" appended.
            mTvIncome.setText(MoneyUtils.formatWan(bean.totalIncome) + "元");

        }
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market_increase_amount_detail;
    }

    @Override
    public void setData() {
        super.setData();
        getExpensesAndIncome();
    }


    private void getExpensesAndIncome() {
        get(114, "");
    }
}
