/*
 * Shows the transaction bill list grouped by day, with today's group kept current by polling.
 * Pull-to-refresh (started automatically in setEvents) requests the day groups (request 1000),
 * then the first page of the first group (1002). That reply starts a delayed poll through
 * MyHandler, and each poll (1001) adds unseen transactions to the top of today's group and asks
 * for new totals (1003). Every reply or failed request schedules the next poll, which runs only
 * while the fragment is resumed. A scroll listener drives a sticky group header and a listen-mode
 * button that shrinks away from the top of the list.
 */
package com.bratelio.cashier.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.BaseApplication;
import com.bratelio.cashier.bean.BillDateGroupBean;
import com.bratelio.cashier.bean.BillDetailBean;
import com.bratelio.cashier.bean.BillPageBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.TextHolderBean;
import com.bratelio.cashier.ui.adapter.BillRecordAdapterNew;
import com.bratelio.cashier.ui.bill.BillListenActivity;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.widget.LoadingDialog;
import com.bratelio.cashier.widget.PRecylerView;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import enums.CreditStatus;

import account.ListenModeManager;

@ContentView(R.layout.frg_bill_record)
@SuppressLint("NonConstantResourceId")
public class BillRecordFrgNew extends BaseFrg {

    @ViewInject(R.id.myrv_bill_record)
    PRecylerView rvRecord;
    @ViewInject(R.id.sr_bill)
    SmartRefreshLayout srlBill;
    @ViewInject(R.id.iv_gotop)
    ImageView ivGoTop;
    @ViewInject(R.id.iv_listen_mode)
    ImageView mIvListenMode;
    @ViewInject(R.id.tv_listen_mode)
    TextView mTvListen_mode;
    @ViewInject(R.id.iv_new_trade)
    ImageView ivNewTrade;
    BillRecordAdapterNew mAdapter;
    ArrayList<BillDateGroupBean> datas;
    @ViewInject(R.id.rl_group)
    RelativeLayout rlGroup;
    @ViewInject(R.id.iv_foled)
    ImageView ivFoled;
    @ViewInject(R.id.tv_date)
    TextView tvDate;
    @ViewInject(R.id.tv_trade_amount)
    TextView tvTradeAmout;
    @ViewInject(R.id.tv_trade_num)
    TextView tvTradeNum;
    @ViewInject(R.id.tv_stored_hit)
    TextView mTvStoredHit;
    @ViewInject(R.id.tv_sync_data)
    TextView tvSyncData;
    private AnimatorSet spreadListenAnima;
    private AnimatorSet collapsibleListenAnima;
    private ObjectAnimator scaleIvAniX2;

    /**
     * Vertical distance in px that the listen-mode views travel, 58dp from the density conversion
     * in initView.
     */
    private int distanceY;
    /**
     * Horizontal travel in px, set once the listen label has been laid out: half the screen width
     * minus the 40dp icon width minus half the label width. For example, 1080px / 2 - 120px -
     * 200px / 2 = 320px. It stays 0 until that posted layout callback runs.
     */
    private int distanceX;
    /**
     * True while the icon form is shown and the label is hidden; spreadListen and
     * collapsibleListen flip it, so each animation runs once per change of state rather than on
     * every scroll event.
     */
    private boolean isCollapsible = false;
    /**
     * Start time (HHmmss) for today's poll window. It starts at midnight and is moved to one
     * second before the newest transaction in each first-page reply.
     */
    private String timerStartTm = "000000";
    private AlertDialog loadingDlg;
    private LinearLayoutManager layoutManager;
    /**
     * Handler for the polling message 100; it is nulled in onDestroy, and every caller checks for
     * null.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * 判断是数据是否加载
     */
    boolean isLoade;
    /**
     * 判断下拉刷新数据是否加载
     */
    boolean isReFreshed;

    /**
     * 缓存最新的不重复交易
     */
    LinkedHashSet cacheNewData = new LinkedHashSet();

    @Override
    public void initView() {
        super.initView();
        // Not cancelable, so the user cannot close it while group or first-page data is loading;
        // hideLoading dismisses it when a reply or failure arrives.
        loadingDlg = new LoadingDialog(mActivity);
        loadingDlg.setCancelable(false);
        // When listen mode is hidden, the label stays gone and spreadListen and collapsibleListen
        // return early.
        if (ListenModeManager.getInstance().isListenModeHidden()) {
            mTvListen_mode.setVisibility(View.GONE);
        }
        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecord.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event recomputes the floating header from the item at the top of the
                // list.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                ivGoTop.setVisibility(firstVisibleItemPosition > 5 ? View.VISIBLE : View.GONE);
                // The listen button shrinks to an icon as soon as the first row scrolls off, and
                // opens again only at position 0.
                if (firstVisibleItemPosition != 0) {
                    collapsibleListen();
                } else {
                    spreadListen();
                }

                // A detail row maps to its group through the adapter's groupMap keyed by creDt, so
                // the sticky header shows the date whose rows are on screen.
                Object itemObj = mAdapter.getItem(firstVisibleItemPosition);
                BillDateGroupBean mBillDateGroupBean = null;
                if (itemObj instanceof BillDateGroupBean) {
                    mBillDateGroupBean = (BillDateGroupBean) itemObj;
                } else if (itemObj instanceof BillDetailBean) {
                    BillDetailBean billDetailBean = (BillDetailBean) itemObj;
                    mBillDateGroupBean = mAdapter.groupMap.get(billDetailBean.creDt);
                }
                // The sticky header appears only for an expanded group; for a collapsed group, or
                // when no group is found, both it and the stored-credit hint are hidden.
                if (mBillDateGroupBean != null && mBillDateGroupBean.isExpanded) {
                    tvDate.setText(mBillDateGroupBean.getCreDt());
                    tvTradeNum.setText(mBillDateGroupBean.tranCount);
                    tvTradeAmout.setText(mBillDateGroupBean.tranSum);
                    ivFoled.setImageResource(R.drawable.ic_group_up);
                    int indexPosition = mAdapter.items.indexOf(mBillDateGroupBean);
                    BillDateGroupBean finalMBillDateGroupBean = mBillDateGroupBean;
                    // The click handler captures this group and its adapter index, so tapping the
                    // sticky header toggles that group as if its own row had been tapped.
                    rlGroup.setOnClickListener(v -> groupItemClick(finalMBillDateGroupBean, indexPosition, v));
                    rlGroup.setVisibility(View.VISIBLE);

                    // hasCredit is set to 2 in the first-page reply when the page reports the
                    // stored credit status.
                    if (mBillDateGroupBean.hasCredit == 2) {
                        mTvStoredHit.setVisibility(View.VISIBLE);
                    } else {
                        mTvStoredHit.setVisibility(View.GONE);
                    }
                } else {
                    rlGroup.setVisibility(View.GONE);
                    mTvStoredHit.setVisibility(View.GONE);
                }

            }
        });

        rvRecord.setLayoutManager(layoutManager);
        rvRecord.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BillRecordAdapterNew(mActivity);
        rvRecord.setAdapter(mAdapter);

        // 向上平移量
        distanceY = DensityUtils.dpToPx(Objects.requireNonNull(getActivity()), 58);
        // 向左平移量
        int ivWidth = DensityUtils.dpToPx(getActivity(), 40);
        // 平移量（x）：（屏幕宽度的一半-ivListen的宽度一半-textview宽度一半）
        mTvListen_mode.post(() -> distanceX = BaseApplication.mScreenWidth / 2 - ivWidth - mTvListen_mode.getMeasuredWidth() / 2);

    }

    /**
     * Builds the expand animation once and reuses it. The label grows back from 30% width and 60%
     * height and slides from the icon's offset back to its place over 200ms. onPause drops a
     * running instance so it is built again.
     */
    private void getSpreadListenAnima() {
        if (spreadListenAnima == null) {
            ObjectAnimator scaleTvX = ObjectAnimator.ofFloat(mTvListen_mode, "scaleX", 0.3f, 1.0f);
            ObjectAnimator scaleTvY = ObjectAnimator.ofFloat(mTvListen_mode, "scaleY", 0.6f, 1.0f);
            ObjectAnimator transTvX = ObjectAnimator.ofFloat(mTvListen_mode, "translationX", -distanceX, 0);
            ObjectAnimator transTvY = ObjectAnimator.ofFloat(mTvListen_mode, "translationY", -distanceY, 0);
            ObjectAnimator translucentTv = ObjectAnimator.ofFloat(mTvListen_mode, "alpha", 0.5f, 1.0f);
            spreadListenAnima = new AnimatorSet();
            spreadListenAnima.setDuration(200);
            spreadListenAnima.playTogether(scaleTvX, scaleTvY, transTvX, transTvY, translucentTv);
        }
    }

    /**
     * 缩小听单动画
     */
    private void getCollapsibleListenAnima() {
        // Builds the collapse animation once. It moves the icon from the label's area into its
        // corner while halving its doubled width; the 40dp is subtracted because the icon sits
        // that far from the label.
        if (collapsibleListenAnima == null) {
            ObjectAnimator scaleIvX = ObjectAnimator.ofFloat(mIvListenMode, "scaleX", 2.0f, 1.f);
            ObjectAnimator transIvX = ObjectAnimator.ofFloat(mIvListenMode, "translationX", distanceX - DensityUtils.dpToPx(mActivity, 40), 0);
            ObjectAnimator transIvY = ObjectAnimator.ofFloat(mIvListenMode, "translationY", distanceY, 0);
            collapsibleListenAnima = new AnimatorSet();
            collapsibleListenAnima.setDuration(200);
            collapsibleListenAnima.playTogether(scaleIvX, transIvX, transIvY);
        }
    }


    /**
     * 展开收起听单显示
     */
    private void spreadListen() {

        if(ListenModeManager.getInstance().isListenModeHidden()){
            return ;
        }

        // Runs only when currently collapsed, so repeated scroll events at position 0 start
        // nothing.
        if (isCollapsible) {
            getSpreadListenAnima();
            mTvListen_mode.setVisibility(View.VISIBLE);
            mIvListenMode.setVisibility(View.GONE);
            spreadListenAnima.start();
            isCollapsible = !isCollapsible;
        }

    }

    /**
     * 收起听单
     */
    private void collapsibleListen() {

        if(ListenModeManager.getInstance().isListenModeHidden()){
            return ;
        }

        // Runs only when currently expanded, so scrolling further down does not restart the
        // animation.
        if (!isCollapsible) {
            getCollapsibleListenAnima();
            //开始执行
            mTvListen_mode.setVisibility(View.GONE);
            mIvListenMode.setVisibility(View.VISIBLE);
            collapsibleListenAnima.start();
            isCollapsible = !isCollapsible;
        }
    }

    @Override
    public void setEvents() {
        setOnClickListeners(ivGoTop, ivNewTrade, mIvListenMode, mTvListen_mode);
        CashierRefreshHeader refreshHeader = new CashierRefreshHeader(mActivity);
        srlBill.setRefreshHeader(refreshHeader);
        // A manual or automatic refresh cancels any pending poll and sets isReFreshed, so poll
        // replies arriving mid-refresh are ignored until the first page lands.
        srlBill.setOnRefreshListener(refreshLayout -> {
            mHandler.removeCallbacksAndMessages(null);
            isReFreshed = true;
            String currentDateInString = DateUtils.getCompactDate();
            getGroupData(currentDateInString);
        });
        // Starts the first load without a user gesture; the refresh listener above then requests
        // the groups.
        srlBill.autoRefresh();

    }


    @Override
    public void reFreshData() {
        super.reFreshData();
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean res) {
        super.onReqSuccess(reqId, res);

        // Request 1000: day groups up to today. With no groups, the adapter is emptied and the
        // refresh and dialog are ended here, because no first-page request follows and no poll is
        // scheduled.
        if (1000 == reqId) {
            datas = (ArrayList<BillDateGroupBean>) res.data;
            if (datas.isEmpty()) {
                isReFreshed = false;
                mAdapter.setItems(datas);
                srlBill.finishRefresh();
                hideLoading();
                return;
            }
            // The first group is always treated as the current day and opens expanded.
            BillDateGroupBean firstGroupBean = datas.get(0);
            firstGroupBean.isExpanded = true;
            mAdapter.setItems(datas);
            // The refresh and loading dialog stay open until the first page (1002) replies.
            refreshCurrentDayData();

        } else if (1003 == reqId) {
            // Request 1003: totals for today only. The local first group takes the remote count
            // and sum, so the adapter's header for it changes on the notify below.
            ArrayList<BillDateGroupBean> datas = (ArrayList<BillDateGroupBean>) res.data;
            if (!datas.isEmpty()) {
                BillDateGroupBean remoteGroupBean = datas.get(0);
                BillDateGroupBean localGroupBean = this.datas.get(0);
                localGroupBean.tranCount = remoteGroupBean.tranCount;
                localGroupBean.tranSum = remoteGroupBean.tranSum;
                // The sticky header is rewritten only when the topmost visible item belongs to the
                // same date as the returned totals.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                Object itemObj = mAdapter.getItem(firstVisibleItemPosition);
                BillDateGroupBean mBillDateGroupBean = null;
                if (itemObj instanceof BillDateGroupBean) {
                    mBillDateGroupBean = (BillDateGroupBean) itemObj;
                } else if (itemObj instanceof BillDetailBean) {
                    BillDetailBean billDetailBean = (BillDetailBean) itemObj;
                    mBillDateGroupBean = mAdapter.groupMap.get(billDetailBean.creDt);
                }
                if (mBillDateGroupBean != null && remoteGroupBean.creDt.equals(mBillDateGroupBean.creDt)) {
                    tvTradeNum.setText(remoteGroupBean.tranCount);
                    tvTradeAmout.setText(remoteGroupBean.tranSum);
                }

                mAdapter.notifyDataSetChanged();
            }
        } else if(201 == reqId){
            // Request 201: the sync tip is shown with the reply's text when data is present, and
            // hidden otherwise.
            tvSyncData.setVisibility(res.data == null ? View.GONE : View.VISIBLE);
            tvSyncData.setText(res.data != null ? "" + res.data : "");
        } else if (1002 == reqId) {
            // Request 1002: the first page (up to 20) of the first group. Its list is rebuilt from
            // scratch, so a refresh never duplicates rows.
            if (!this.datas.isEmpty()) {

                BillDateGroupBean firstBillDateGroupBean = this.datas.get(0);
                firstBillDateGroupBean.listItem.clear();
                firstBillDateGroupBean.isExpanded = true;

                BillPageBean firstBillPageBean = (BillPageBean) res.data;
                firstBillDateGroupBean.dataLastTime = firstBillPageBean.dataLastTime;

                firstBillDateGroupBean.listItem.addAll(firstBillPageBean.list);

                // An empty day gets a single text placeholder row and disables loading more.
                if (firstBillDateGroupBean.listItem.isEmpty()) {
                    firstBillDateGroupBean.isMore = false;
                    firstBillDateGroupBean.listItem.add(new TextHolderBean("当日无交易"));

                } else {
                    BillDetailBean firstBillDetailBean = firstBillPageBean.list.get(0);
                    firstBillDateGroupBean.endTm = DateUtils.toCompactTime(firstBillDetailBean.creTm);

                    // Polling resumes one second before the newest known trade, so a trade in the
                    // same second is not missed; rows already in the list are filtered out when
                    // the poll replies.
                    timerStartTm = DateUtils.toCompactTimeMinusSecond(firstBillDetailBean.creTm);
                    firstBillDateGroupBean.hasCredit =
                            CreditStatus.STORED.getCode().equals(firstBillPageBean.hasCredit) ? 2 : 0;
                    firstBillDateGroupBean.pageNum++;
                    // A full page of 20 means more pages may exist; for example, 20 rows sets
                    // isMore true and 7 rows sets it false.
                    firstBillDateGroupBean.isMore = firstBillPageBean.list.size() >= 20;
                }
                // Position 0 is the first group's header, so its rows go directly after it.
                mAdapter.insertItems(1, firstBillDateGroupBean.listItem);
            }
            // Ending the refresh here clears isReFreshed, which lets poll replies be applied
            // again.
            if (srlBill.isRefreshing()) {
                isReFreshed = false;
                srlBill.finishRefresh();
            }
            hideLoading();
            // The first poll is scheduled only after the first page has set timerStartTm.
            sendRequestHandler();
        } else if (1001 == reqId) {
            // Request 1001: a poll reply that arrives during a refresh is dropped, because the
            // group list is being rebuilt.
            if (isReFreshed) return;
            BillDateGroupBean currentGroupBean = this.datas.get(0);
            ArrayList<Object> todayBillDetailBeans = currentGroupBean.listItem;
            BillPageBean todayBillPageBean = (BillPageBean) res.data;
            if (!todayBillPageBean.list.isEmpty()) {
                for (BillDetailBean bean : todayBillPageBean.list) {
                    // Only beans not found by contains in today's rows are cached; the
                    // LinkedHashSet also removes repeats within one reply and keeps their order.
                    if (!todayBillDetailBeans.contains(bean)) {
                        cacheNewData.add(bean);
                    }
                }
            }
            if (cacheNewData != null && cacheNewData.size() != 0) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The new-trade badge is shown only when today's group is open and the user has
                // scrolled away from the top, and it is hidden again 5s later.
                if (currentGroupBean.isExpanded && firstVisibleItemPosition > 0 && ivNewTrade.getVisibility() != View.VISIBLE) {
                    ivNewTrade.setVisibility(View.VISIBLE);
                    ivNewTrade.postDelayed(runnableUpdateToday, 5000);
                }
                SensorsEventTracker.getInstance().trackModShowType(SensorsEventTracker.realTimeBookPage,"有新交易","交易账单");
                // Applies the cached beans to the list and asks for today's updated totals.
                updateTodayData();
            }
            // The next poll is scheduled whether or not anything new arrived.
            sendRequestHandler();
        }

    }

    /**
     * Hides the new-trade badge; posted with a 5s delay on the badge view, and removed in
     * onDestroy.
     */
    Runnable runnableUpdateToday = () -> ivNewTrade.setVisibility(View.GONE);

    /**
     * Adds the cached new transactions to the top of today's group in both the group's own list
     * and the adapter's flat list. Requires the adapter's item 0 to be today's group header.
     */
    private void updateTodayData() {
        BillDateGroupBean firstGroupBean = (BillDateGroupBean) mAdapter.items.get(0);
        List todayListItemBeans = firstGroupBean.listItem;

        if (!todayListItemBeans.isEmpty()) {
            // If today held only the placeholder row, that row is removed from the adapter (index
            // 1) and from the group before the real rows go in.
            if (todayListItemBeans.get(0) instanceof TextHolderBean) {
                if(!cacheNewData.isEmpty()){
                    if (mAdapter.items.get(1) instanceof TextHolderBean) {
                        mAdapter.items.remove(1);
                    }
                    todayListItemBeans.clear();
                }
            }
        }
        // Rows are added in the cached order at index 0, ahead of older rows.
        todayListItemBeans.addAll(0, cacheNewData);

        // A collapsed group keeps the rows in its own list only, so they appear when it is
        // expanded.
        if (firstGroupBean.isExpanded) {
            mAdapter.items.addAll(1, cacheNewData);
            mAdapter.notifyDataSetChanged();
        }

        // The totals request (1003) is sent before the cache is emptied, and it refreshes the
        // counts shown for today.
        updateTodayGroupData();
        cacheNewData.clear();
    }

    /**
     * 按轮询频率延迟重新拉取数据
     */
    private void sendRequestHandler() {

        // A reply that comes while paused schedules nothing; onResume polls again.
        if (mHandler != null && isResumed()) {
            mHandler.removeCallbacksAndMessages(null);
            // Replaces any pending poll, so at most one is queued. The frequency is in seconds;
            // multiplying by 1000L keeps the arithmetic in long, so for example 5 gives 5000ms.
            mHandler.sendEmptyMessageDelayed(100, Applict.inst().tranPollConf.tranPollFrequency*1000L);
        }
    }

    /**
     * 获取更新当天所有汇总数据
     */
    private void updateTodayGroupData() {
        // startDt and endDt are both today, so the 1003 reply carries a single group.
        String todayDate = DateUtils.getCompactDate();
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("endDt", todayDate);
            requestObj.put("startDt", todayDate);
            postForWeb(1003, requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SensorsDataInstrumented
    private void groupItemClick(BillDateGroupBean mBillDateGroupBean, int position, View v) {
        // Delegates to the group's own listener to expand or collapse it, then hides the sticky
        // header until the next scroll event recomputes it.
        mBillDateGroupBean.onGroupItemClickListener.onGroupClick(position);
        rlGroup.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onClick(int v) {
        switch (v) {
            case R.id.iv_gotop:
                rvRecord.scrollToPosition(0);
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.realTimeBookPage,"交易账单", "回顶部");
                break;
            case R.id.iv_listen_mode:
            case R.id.tv_listen_mode:
                startActivity(new Intent(getActivity(), BillListenActivity.class));
                // The analytics event records whether the listen button was in its icon form or
                // its label form when tapped.
                SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.realTimeBookPage,"听单模式",isCollapsible ? "收起" : "展开");
                break;
            case R.id.iv_new_trade:
                // Jumps to the top, where new trades were inserted, and hides the badge at once.
                rvRecord.scrollToPosition(0);
                ivNewTrade.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Only endDt is sent, so the server picks how far back the groups go; the loading dialog opens
     * before the request is sent.
     */
    private void getGroupData(String currentDateInString) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("endDt", currentDateInString);
            showLoading();
            postForWeb(1000, requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReqFailure(int reqId, HttpException ex, String msg) {
        super.onReqFailure(reqId, ex, msg);
        // After a failed group or first-page request the refresh ends, and polling goes on, as it
        // does after a failed poll.
        isLoade = false;
        // isReFreshed is cleared as well, otherwise every later poll reply would be ignored.
        if (1002 == reqId || 1000 == reqId) {
            isReFreshed = false;
            if (srlBill.isRefreshing()) {
                srlBill.finishRefresh();
            }
            hideLoading();
            sendRequestHandler();
        } else if (1001 == reqId) {
            sendRequestHandler();
        }
    }

    /**
     * Fetches page 1 (20 rows) of the whole day of the first group, from 000000 to 235959. Uses
     * datas, so it runs only after a non-empty 1000 reply.
     */
    private void refreshCurrentDayData() {
        BillDateGroupBean currentGroupBean = datas.get(0);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("pageNum", 1);
            requestObj.put("pageSize", 20);
            requestObj.put("startDt", currentGroupBean.creDt);
            requestObj.put("startTm", "000000");
            requestObj.put("endDt", currentGroupBean.creDt);
            requestObj.put("endTm", "235959");
            requestObj.put("newFlag", "1");
            postForWeb(1002, requestObj.toString());
            Log.e(TAG, "timesRequest: "+ requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        syncDataTip();
        // Returning to the screen polls at once rather than waiting a full interval, and the sync
        // tip is fetched again.
        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler.sendEmptyMessage(100);
        }
    }

    /**
     * Static so it holds no strong reference to the fragment; the weak reference lets a queued
     * message be ignored after the fragment is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BillRecordFrgNew> mActivity;

        public MyHandler(BillRecordFrgNew activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BillRecordFrgNew act = mActivity.get();
            if (act != null) {
                if (msg.what == 100) {
                    // When polling is switched off, the message reschedules itself at the same
                    // interval, so polling resumes by itself once the switch is turned on.
                    if (Applict.inst().tranPollConf.tranPollSwitch) {
                        act.timesRequest();
                    } else {
                        removeCallbacksAndMessages(null);
                        sendEmptyMessageDelayed(100, Applict.inst().tranPollConf.tranPollFrequency *1000L);
                    }
                    LogUtils.logErrorTag("MyHandler", "handleMessage.what===" + msg.what);
                }
            }
        }
    }

    public void showLoading() {
        if (!loadingDlg.isShowing()) {
            loadingDlg.show();
        }

    }

    public void hideLoading() {
        if (loadingDlg.isShowing()) {
            loadingDlg.dismiss();
        }
    }

    /**
     * 拉取当天的新交易
     */
    private void timesRequest() {
        // Nothing is polled before the day groups have loaded.
        if (datas == null || datas.isEmpty()) return;
        BillDateGroupBean currentGroupBean = datas.get(0);
        String currentDateInString = DateUtils.getCompactDate();
        LogUtils.logErrorTag(TAG,"currentDateInString="+currentDateInString +"----creDt" +currentGroupBean.creDt);

        //判断是否为当前日期，如果是继续联网拉取更新，反之刷新
        if (!currentDateInString.equals(currentGroupBean.creDt)) {
            // For example, if the groups were loaded on one day and the poll runs after midnight,
            // the first group's creDt no longer matches, and a full refresh reloads the groups
            // instead of polling a past day.
            srlBill.autoRefresh();
            return;
        }
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("pageNum", 1);
            // Up to 100 new rows per poll, from timerStartTm to the end of the day.
            requestObj.put("pageSize", 100);
            requestObj.put("startDt", currentGroupBean.creDt);
            requestObj.put("startTm", timerStartTm);
            requestObj.put("endDt", currentGroupBean.creDt);
            requestObj.put("endTm", "235959");
            postForWeb(1001, requestObj.toString());
            Log.e(TAG, "timesRequest: "+ requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *同步提示
     */
    private void syncDataTip(){
        get(201, new JSONObject());
    }

    @Override
    public void onDestroy() {
        // Removes the delayed badge-hiding runnable so it cannot run on a destroyed view.
        if (ivNewTrade != null && ivNewTrade.getHandler() != null) {
            ivNewTrade.getHandler().removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Once the handler is nulled, sendRequestHandler and onResume skip scheduling for any
            // reply that arrives late.
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running animation is cancelled and dropped, so the next scroll state change builds a
        // new instance.
        if (spreadListenAnima != null && (spreadListenAnima.isRunning() || spreadListenAnima.isStarted())) {
            spreadListenAnima.cancel();
            spreadListenAnima = null;
        }
        if (collapsibleListenAnima != null && (collapsibleListenAnima.isRunning() || collapsibleListenAnima.isStarted())) {
            collapsibleListenAnima.cancel();
            collapsibleListenAnima = null;
        }

        if (scaleIvAniX2 != null && (scaleIvAniX2.isRunning() || scaleIvAniX2.isStarted())) {
            scaleIvAniX2.cancel();
            scaleIvAniX2 = null;
        }

        // Pending polls are dropped; onResume starts polling again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }
}
