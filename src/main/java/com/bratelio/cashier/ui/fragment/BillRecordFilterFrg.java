/*
 * Shows a paged bill-record list for a filter passed as a JSON string in the "fragment_extra"
 * argument, together with count and amount totals. reFreshData starts again at page 1 and sends
 * the list request (127) and the totals request (128) through postForWeb. Each list response
 * stores paging cursor values that loadeData adds to the next page's request. isLoaded allows one
 * list request at a time, and a failed page rolls pageNum back. The title bar depends on whether
 * the filter JSON has a "from" key and on merchant area info stored in preferences.
 */
package com.bratelio.cashier.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.generic_oem.cashier.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.BillPageResponse;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.adapter.BillRecordFilterAdapter;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.widget.CustomLinearLayoutManager;
import com.bratelio.cashier.widget.LoadingDialog;
import com.bratelio.cashier.widget.PRecylerView;

import api.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import enums.CreditStatus;

/**
 * 筛选列表
 */
@ContentView(R.layout.frg_filter_bill_record)
public class BillRecordFilterFrg extends SingleFrg {

    /**
     * Inflated at most once, when a list response's hasCredit equals the STORED code; the inflate
     * listener sets isInflate.
     */
    @ViewInject(R.id.vs_stored_hit)
    ViewStub mVStubStoredHit;

    @ViewInject(R.id.tv_total_num)
    TextView tvTotalNum;

    @ViewInject(R.id.tv_total_amount)
    TextView tvTotalAmount;

    @ViewInject(R.id.rv_bill_record)
    PRecylerView rvRecord;

    @ViewInject(R.id.iv_empty_one)
    ImageView mIvEmptyOne;

    @ViewInject(R.id.iv_empty_two)
    ImageView mIvEmptyTwo;

    @ViewInject(R.id.tv_empty)
    TextView mTvEmpty;

    @ViewInject(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    BillRecordFilterAdapter mAdapter;
    /**
     * True from sending a list request until any success or failure callback resets it.
     */
    boolean isLoaded;
    /**
     * Read from the stored merchant info and added to the merchant area page URL.
     */
    private String current = "";
    /**
     * Empty unless the filter JSON has a "from" key; "aiPage" suppresses the GO_BACK event.
     */
    private String from = "";

    /**
     * One-based page index, raised by load-more and lowered again when a page fails.
     */
    int pageNum = 1;

    /**
     * Cursor values copied from the last list response and sent back with the next page.
     */
    public Integer oracleSize; //每次查询的oracle条数
    public String beginDateRange; //查询的开始日期
    public String endDateRange; //查询的结束日期
    public String lastTime;  //上一页最后一条交易时间

    public String queryTime;  //第一次查询的交易截止时间
    public String queryDate;  //第一次查询的交易截止日期

    /**
     * Read from "fragment_extra1" with a default of 0; any other value still has the totals
     * request sent by reFreshData.
     */
    int billType; //为0时才加载列表
    String jSonPrm;
    private LoadingDialog loadingDlg;

    @Override
    public void initView() {
        super.initView();
        // This fragment's own non-cancelable dialog, separate from the base class dlgLoad.
        loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setCancelable(false);
        mActivity.setShowBack(false);
        jSonPrm = getArguments().getString("fragment_extra");

        try {
            JSONObject j = new JSONObject(jSonPrm);
            if (j.has("from")) {
                from = j.getString("from");
            } else {
                // With no "from" key the right bar shows the filter icon.
                mActivity.tvBarR.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_shuaixuan, 0, 0, 0);
            }
        } catch (JSONException e) {
            // A filter argument that is not valid JSON stops the fragment with a RuntimeException.
            throw new RuntimeException(e);
        }
        String info = PreferenceUtils.getStringFromFile(mActivity, "tech_shared", "merchantAreaInfo", "");
        // The merchant area title applies only when stored info exists and "from" is empty.
        // Tapping the title opens the web page with current, posts GO_BACK and closes this screen.
        if (!TextUtils.isEmpty(info) && TextUtils.isEmpty(from)) {
            JSONObject jm;
            try {
                jm = new JSONObject(info);
                if (!jm.isNull("current")) {
                    current = jm.getString("current");
                }
                if (!jm.isNull("title")) {
                    String title = jm.getString("title");
                    setTitle(title);
                }

            } catch (JSONException e) {
                //解析失败时忽略
            }

            setTitleBound(R.drawable.icon_more_black);
            mActivity.tvBarC.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    FrgActivity.start(mActivity, WebFrg.class.getName(),
                            WebFrg.setBundle(ApiConfig.UrlConstants.MERCHANT_AREA_URL + "?from=1&current=" + current), true);
                    postEvent(0, "GO_BACK");
                    mActivity.finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            // Otherwise a fixed filter-result title with no icon.
            setTitle("筛选结果");
            setTitleBound(0);
        }

        LogUtils.logErrorTag("jSonPrm", jSonPrm);
        billType = getArguments().getInt("fragment_extra1", 0);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager((getContext()));
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecord.setLayoutManager(linearLayoutManager);
        rvRecord.setAdapter(mAdapter = new BillRecordFilterAdapter());

    }

    @Override
    public boolean onBackPressed() {
        // GO_BACK is posted unless the screen was opened from "aiPage".
        if (!"aiPage".equals(from)) {
            postEvent(0, "GO_BACK");
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(int resId) {
        super.onClick(resId);
        // GO_BACK is posted only for the left bar button, but any click id routed here finishes
        // the activity.
        if (R.id.tv_bar_left == resId && !"aiPage".equals(from)) {
            postEvent(0, "GO_BACK");
        }
        mActivity.finish();
    }

    @Override
    public void setData() {
        super.setData();

        mVStubStoredHit.setOnInflateListener((stub, inflated) -> isInflate = true);
        // Pull-down refresh is off and load-more needs an explicit pull-up, since auto load is
        // disabled.
        mRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        mRefreshLayout.setEnableLoadMore(true); //是否启用上拉加载功能
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is raised before loading; the callbacks lower it again if the request
            // fails.
            pageNum += 1;
            loadeData();
        });
    }


    @Override
    public void reFreshData() {
        super.reFreshData();
        // Resets only the page index; the cursor fields keep the values from earlier responses and
        // are still sent.
        pageNum = 1;
        loadeData();
        // The totals request uses the raw filter with page 1 and size 30 and none of the cursor
        // fields.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jSonPrm);
            jsonObject.put("pageNum", 1);
            jsonObject.put("pageSize", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(128, jsonObject.toString());
    }

    private void loadeData() {
        LogUtils.logError("加载下一页" + isLoaded);
        // Skips the call while a list request is in flight, so a second pull-up does nothing.
        if (isLoaded) return;
        isLoaded = true;
        try {
            JSONObject jsonObject = new JSONObject(jSonPrm);
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 30); //1页30条
            // Cursor fields are added only when present. queryTime and queryDate from page 1 go
            // out as endTm and endDt, so every later page keeps the same cutoff.
            if (!TextUtils.isEmpty(beginDateRange))
                jsonObject.put("beginDateRange", beginDateRange);
            if (!TextUtils.isEmpty(endDateRange))
                jsonObject.put("endDateRange", endDateRange);
            if (!TextUtils.isEmpty(lastTime))
                jsonObject.put("lastTime", lastTime);
            if (!TextUtils.isEmpty(queryTime))
                jsonObject.put("endTm", queryTime);
            if (!TextUtils.isEmpty(queryDate))
                jsonObject.put("endDt", queryDate);
            if (oracleSize != null)
                jsonObject.put("oracleSize", oracleSize);
            // The request is built for any billType but sent only for 0.
            if (billType == 0) {
                showLoading();
                postForWeb(127, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    boolean isInflate;

    @Override
    public void onReqSuccess(int reqID, ResponseBean respone) {
        super.onReqSuccess(reqID, respone);
        // Reset for every request id, including the totals response.
        isLoaded = false;
        if (respone.reqSuccess()) {
            if (reqID == 127) {
                mRefreshLayout.finishLoadMore();
                BillPageResponse jo = (BillPageResponse) respone.data;
                // Cursor values are refreshed on every page, while the cutoff date and time come
                // only from page 1.
                oracleSize = jo.oracleSize; //最后一次查询的oracle数量
                beginDateRange = jo.beginDateRange;
                endDateRange = jo.endDateRange;
                lastTime = jo.lastTime;
                if (pageNum == 1) {
                    queryDate = jo.queryDate;
                    queryTime = jo.queryTime;
                }
                if (jo.list != null) {
                    // The empty text shows only when page 1 returns no rows.
                    if (jo.list.isEmpty() && pageNum == 1) {
                        mTvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mTvEmpty.setVisibility(View.GONE);
                    }
                    // A page shorter than 30 rows is treated as the last one: 12 rows stops
                    // further load-more.
                    if (jo.list.size() < 30) {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    mAdapter.addItems(jo.list);
                }
                if (!isInflate && CreditStatus.STORED.getCode().equals(jo.hasCredit)) {
                    mVStubStoredHit.inflate();
                }
                hideLoading();
            } else if (reqID == 128) {
                BillPageResponse jo = (BillPageResponse) respone.data;
                // The totals response fills both text views and hides the two placeholder images.
                tvTotalAmount.setText(jo.sum.tranSum);
                tvTotalNum.setText(jo.sum.tranCount);
                mIvEmptyOne.setVisibility(View.INVISIBLE);
                mIvEmptyTwo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (reqID == 127) {
                mRefreshLayout.finishLoadMore();
                // A failure status rolls the page back, so going from 3 to 2 makes the next
                // pull-up ask for page 3 again.
                pageNum--;
            }
            hideLoading();
        }
    }

    @Override
    public void onReqFailure(int reqID, HttpException exception, String msg) {
        super.onReqFailure(reqID, exception, msg);
        isLoaded = false;
        if (reqID == 127) {
            mRefreshLayout.finishLoadMore();
            // A transport failure rolls the page back in the same way; other request ids need no
            // cleanup here.
            pageNum--;
            hideLoading();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    public void showLoading() {
        // Shows the dialog only when it is not already visible, so repeated page loads do not
        // stack it.
        if (!loadingDlg.isShowing()) {
            loadingDlg.show();
        }

    }

    public void hideLoading() {
        if (loadingDlg.isShowing()) {
            loadingDlg.dismiss();
        }
    }


}
