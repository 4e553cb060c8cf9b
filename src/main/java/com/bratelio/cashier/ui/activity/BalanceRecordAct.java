/*
 * Shows a paged list of balance trade records and a totals panel, with pull-to-refresh and
 * load-more from SmartRefreshLayout. setData builds the request object, the list and the adapter,
 * then starts a refresh. onRefresh and onLoadMore both call getData, which writes the page into
 * the shared request, serialises it with Gson and posts request 97 for rows, plus request 99 for
 * totals on page 1 only. onReqSuccess dispatches on these codes: for 97 it stores the server's
 * total count, replaces or appends rows, switches the empty view, adds a footer row once
 * everything is loaded and sets load-more on or off; for 99 it fills the two total fields.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.DeviceTradeBean;
import com.bratelio.cashier.bean.TradeListPage;
import com.bratelio.cashier.bean.TradeSummary;
import com.bratelio.cashier.bean.request.PagedStoreVipRequest;
import com.bratelio.cashier.ui.adapter.BalanceRecordActAdapter;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import api.ApiConfig;

import listener.OnRecyclerItemClickListener;

import enums.LayoutType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.HttpException;

public class BalanceRecordAct extends ToolsBarActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * The page last requested; it is raised before a load-more request and stepped back by
     * loadingFailResetPageNum when a request fails.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Total record count reported by the server for the query; compared with mList.size() to
     * decide whether more pages remain.
     */
    private int count;
    private boolean isLoading = false;
    /**
     * Besides real records the list may end with one footer item of type
     * LAYOUT_TYPE_MEMBER_FOOTER, and that item counts towards size() in every count comparison.
     */
    private List<DeviceTradeBean> mList;
    private PagedStoreVipRequest mBalanceRecordRequestBean; // 余额记录的请求对象
    private BalanceRecordActAdapter mBalanceRecordActAdapter;
    private RecyclerView mRvBalanceRecord;

    private SmartRefreshLayout mSmartRefreshLayout;     // 刷新框架
    private RelativeLayout mRelCensus; //汇总框
    private TextView mTvTotalAmount;
    private TextView mTvTotalNum;

    private ViewStub mVsEmpty;
    private LinearLayout mLLEmpty; //没有数据显示


    private void adapterNotifyDataSetChanged() {
        mBalanceRecordActAdapter.notifyDataSetChanged();
    }

    /**
     * 显示隐藏列表和empty
     */
    private void switchViewVisibility() {
        // Nothing changes while mList is still null; the totals panel is shown and hidden together
        // with the list.
        if (mList != null) {
            if (mList.size() > 0) {
                mLLEmpty.setVisibility(View.GONE);
                mSmartRefreshLayout.setVisibility(View.VISIBLE);
                mRelCensus.setVisibility(View.VISIBLE);
            } else if (mList.size() <= 0) {
                mLLEmpty.setVisibility(View.VISIBLE);
                mSmartRefreshLayout.setVisibility(View.GONE);
                mRelCensus.setVisibility(View.GONE);
            }
        }
    }

    private void addFooterView() {
        // Example: count 25 and pages of 10, 10, 5 give 25 rows, and 25 <= 25 adds the footer;
        // after two pages there are only 20 rows, so no footer yet.
        if ((count <= (mList != null ? mList.size() : 0))) {
            notMoreData(null);
        }
    }

    /**
     * A null or empty footText falls back to the footer_nothing string. If the last row is already
     * a footer it is relabelled instead of adding a second one, so repeated calls keep at most one
     * trailing footer.
     */
    private void notMoreData(String footText) {
        List<DeviceTradeBean> dataSource = mList;
        String noData = getResources().getString(R.string.footer_nothing);
        if (null != dataSource) {
            int dataSourceSize = dataSource.size();
            if (dataSourceSize > 0) {
                int lastItemPosition = dataSourceSize - 1;
                DeviceTradeBean lastVo = dataSource.get(lastItemPosition);
                // 数据源中有footer
                if (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == lastVo.getAdapterType()) {
                    lastVo.setFootText(TextUtils.isEmpty(footText) ? noData : footText);
                } else {
                    DeviceTradeBean footBean = new DeviceTradeBean();
                    footBean.setFootText(TextUtils.isEmpty(footText) ? noData : footText);
                    footBean.setAdapterType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
                    mList.add(footBean);
                }
            } else if (0 == dataSourceSize) {
                DeviceTradeBean footBean = new DeviceTradeBean();
                footBean.setFootText(noData);
                footBean.setAdapterType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
                mList.add(footBean);
            }
        }
    }


    private void addMyListItem(List<DeviceTradeBean> tradeEntityList) {

        // A null page adds nothing; rows are appended after whatever the list already holds.
        if (tradeEntityList == null) {
            return;
        }
        mList.addAll(tradeEntityList);

    }


    /**
     * 设置刷新监听回调
     */
    private void setOnRefreshListener() {
        mSmartRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 判断是否要开启加载更多功能 当 数据总量（count） <= 数据源条目数量 时 不加载更多
     */
    private void setEnableLoadMore() {
        // This method turns load-more off once every record is loaded, and back on otherwise.
        if (count <= (mList != null ? mList.size() : 0)) {
            mSmartRefreshLayout.setEnableLoadMore(false);
        } else {
            mSmartRefreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * 设置监听回调
     */
    private void setItemOnClick() {
        // Taps on the footer row are ignored; for a record, the detail page opens in WebActivity
        // with the URL passed under INTENT_PUT_KEY_WEB_URL.
        mBalanceRecordActAdapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<DeviceTradeBean>() {
            @Override
            public void onItemClick(int position, List<DeviceTradeBean> dataList) {
                DeviceTradeBean item = dataList.get(position);
                if (item.getAdapterType() == LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode()) {
                    return;
                }
                // Null or empty fields become empty strings so that the query string never
                // contains the text null.
                String uuid = TextUtils.isEmpty(item.getId()) ? "" : item.getId();

                String payType = TextUtils.isEmpty(item.getPayType()) ? "" : item.getPayType();

                String payBalance = TextUtils.isEmpty(item.getPayBalance()) ? "" : item.getPayBalance();

                String tranIdent = TextUtils.isEmpty(item.getTranIdent()) ? "" : item.getTranIdent();

                String url = ApiConfig.UrlConstants.BALANCE_RECORD_DETAIL_URL + "?uuid=" + uuid + "&payType=" + payType + "&tranIdent=" + tranIdent + "&payBalance=" + payBalance;

                Intent intent = new Intent(BalanceRecordAct.this, WebActivity.class);
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Example: pageNum 3 becomes 2, while 2 or 1 becomes 1, so the next load-more raises it again
     * and asks for the failed page once more.
     */
    private void loadingFailResetPageNum() {
        isLoading = false;
        pageNum = pageNum > 2 ? pageNum - 1 : 1;
    }

    /**
     * The local pageSize takes the field's value; the shared request object is changed in place,
     * so its page fields go into the JSON, and codes 97 and 99 tell the responses apart in the
     * callbacks.
     */
    private void getData(int pageNum) {

        int pageSize = this.pageSize;
        mBalanceRecordRequestBean.setPageNum(pageNum);
        mBalanceRecordRequestBean.setPageSize(pageSize);

        Gson gson = new Gson();
        String jsonString = gson.toJson(mBalanceRecordRequestBean);

        // 请求列表
        postForWeb(97, jsonString);

        // 请求展示汇总信息
        if (pageNum == 1) {
            // Only page 1 asks for totals, so a refresh reloads both, while load-more fetches rows
            // only.
            postForWeb(99, jsonString);
        }

    }

    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);
        mRelCensus = v(R.id.rel_census);
        mRvBalanceRecord = v(R.id.rv_balance_record);
        mTvTotalAmount = v(R.id.tv_total_amount);
        mTvTotalNum = v(R.id.tv_total_num);
        mSmartRefreshLayout = v(R.id.smart_refresh);
        mVsEmpty = v(R.id.vs_empty);
        // The stub is inflated at once so that ll_empty exists for the lookup on the next line;
        // switchViewVisibility uses mLLEmpty without a null check.
        mVsEmpty.inflate();
        mLLEmpty = v(R.id.ll_empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // pageNum is raised before the request; the failure paths step it back.
        if (count >= (mList != null ? mList.size() : 0)) {
            pageNum++;
            getData(pageNum);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to page 1 makes onReqSuccess treat the response as a replacement of the whole
        // list.
        pageNum = 1;
        getData(1);
    }

    @Override
    public void onReqFailure(int what, HttpException e, String msg) {
        super.onReqFailure(what, e, msg);
        // 请求记录列表失败
        if (97 == what) {

            // Only a failed row request is handled here; if a totals request fails, the fields
            // keep the totals they showed before.
            if (null == mSmartRefreshLayout) {
                return;
            }
            // Both are finished because the same failure can end either a refresh or a load-more.
            mSmartRefreshLayout.finishLoadMore();
            mSmartRefreshLayout.finishRefresh();
            switchViewVisibility();
            loadingFailResetPageNum();
        }
    }


    @Override
    public void onReqSuccess(int what, ResponseBean responseBean) {
        super.onReqSuccess(what, responseBean);
        // 请求列表
        if (97 == what) {

            // The running gesture is finished before any error check, so the spinner stops even
            // when the response carries an error.
            if (mSmartRefreshLayout != null && mSmartRefreshLayout.isRefreshing()) {
                mSmartRefreshLayout.finishRefresh();
            }

            if (mSmartRefreshLayout != null && mSmartRefreshLayout.isLoading()) {
                mSmartRefreshLayout.finishLoadMore();
            }

            if (null == responseBean.errorType) {
                TradeListPage tradeList;
                // The page is read from the field when the response arrives; page 1 means replace
                // and any other page means append.
                int page = pageNum;//第几页
                List<DeviceTradeBean> items = mList;

                if (null != responseBean.data) {
                    tradeList = (TradeListPage) responseBean.data;
                    if (null == tradeList) {
                        return;
                    }
                    // count is updated before addFooterView and setEnableLoadMore compare it with
                    // the list.
                    count = tradeList.getCount();
                    List<DeviceTradeBean> tradeEntityList = tradeList.getTradeListVoPage();
                    boolean isRefresh = page == 1 ? true : false; // 第一页
                    // isMember is true only when mList is null, and then neither branch below
                    // runs; setData always creates mList before the first request.
                    boolean isMember = items == null ? true : false;

                    // 下拉 有列表
                    if (isRefresh && !isMember) {
                        // Visibility is decided from the real rows before addFooterView can add
                        // the footer row, so a page with no records shows the empty view.
                        mList.clear();
                        addMyListItem(tradeEntityList);
                        switchViewVisibility();
                        addFooterView();
                        setEnableLoadMore();
                        adapterNotifyDataSetChanged();
                    } else if (!isRefresh && !isMember) { //加载更多
                        addMyListItem(tradeEntityList);
                        switchViewVisibility();
                        addFooterView();
                        setEnableLoadMore();
                        adapterNotifyDataSetChanged();
                    }

                }

            } else {
                if (null != responseBean.errorType) {
                    ToastUtils.showCenterToast(responseBean.message);
                    loadingFailResetPageNum();
                }
                // Visibility is checked again on error, so an empty list falls back to the empty
                // view.
                switchViewVisibility();

            }

            //获取记录统计
        } else if (99 == what) {
            if (null == responseBean.errorType) {
                TradeSummary tradeSummary = null;

                if (null != responseBean.data) {
                    tradeSummary = (TradeSummary) responseBean.data;
                    if (null == tradeSummary) {
                        return;
                    }
                    mTvTotalAmount.setText(tradeSummary.getTradeAmount());
                    // The count goes through String.valueOf because setText with an int would be
                    // taken as a string resource id.
                    mTvTotalNum.setText(String.valueOf(tradeSummary.getTradeNum()));

                }

            } else {
                if (null != responseBean.errorType) {
                    ToastUtils.showCenterToast(responseBean.message);
                }
            }
        }
    }

    @Override
    public void setData() {
        super.setData();

        setTitle(getResources().getString(R.string.balance_record));

        // A caller may pass a filled-in PagedStoreVipRequest as a Serializable under
        // INTENT_PUT_KEY_BALANCE_RECORD; without one an empty request is used, and getData later
        // writes its page fields.
        PagedStoreVipRequest serializableExtra = (PagedStoreVipRequest) getIntent().getSerializableExtra("INTENT_PUT_KEY_BALANCE_RECORD");
        mBalanceRecordRequestBean = (null == serializableExtra) ? new PagedStoreVipRequest() : serializableExtra;
        mList = new ArrayList<>();
        mRvBalanceRecord.setLayoutManager(new LinearLayoutManager(this));
        // Later changes go into mList and are followed by notifyDataSetChanged on this adapter.
        mBalanceRecordActAdapter = new BalanceRecordActAdapter(this, mList);
        mRvBalanceRecord.setAdapter(mBalanceRecordActAdapter);

        // 设置刷新监听回调
        setOnRefreshListener();

        CashierRefreshHeader header = new CashierRefreshHeader(this);
        mSmartRefreshLayout.setRefreshHeader(header);

        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnLoadMoreListener(this);
        // autoRefresh starts the refresh gesture, whose listener set above makes the first
        // getData(1) call, so both listeners must be registered before this call.
        mSmartRefreshLayout.autoRefresh();
        setItemOnClick();

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_balance_record;
    }
}
