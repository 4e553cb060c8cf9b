/*
 * Shows a merchant's bill records as a grouped list in which each group row is followed by its
 * child rows, and keeps the newest group up to date while the screen is visible. A pull-to-refresh
 * loads the first page (request 71), picks its first group and fetches that day's rows (request
 * 1002), inserts them after that group and then starts a polling loop. The loop is driven by a
 * weak-reference Handler that posts request 72 and schedules itself again after each reply. New
 * rows found by polling are merged at once at the top, or held in a cache behind a "new trade"
 * badge when the user has scrolled down. Scrolling loads older days one at a time and folds or
 * unfolds the listen-mode button with two cached animator sets.
 */
package com.bratelio.cashier.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.generic_oem.cashier.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.BaseApplication;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.BillPageResponse;
import com.bratelio.cashier.bean.BillItemBean;
import com.bratelio.cashier.ui.adapter.BillRecordAdapter;
import com.bratelio.cashier.ui.bill.BillListenActivity;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.widget.CustomLinearLayoutManager;
import com.bratelio.cashier.widget.LoadingDialog;
import com.bratelio.cashier.widget.PRecylerView;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import account.ListenModeManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 流水记录
 */
@ContentView(R.layout.frg_bill_record)
public class BillRecordFrg extends BaseFrg {
    /**
     * Selects the variant: 0 enables listen mode, older-day paging and the day query; 1 hides
     * listen mode and matches polled rows by orderNo instead of uuid.
     */
    int billType; //0交易流水，1、余额消费
    /**
     * Last position reported by the adapter's scroll callback; polling uses it to decide between
     * merging new rows now (0) and showing the badge (above 0).
     */
    int firstPos;
    /**
     * True while request 71 is in flight, so the scroll callback does not start a second older-day
     * load.
     */
    boolean isLoade;
    /**
     * True from pull-to-refresh until the refresh chain finishes; while set, polling replies are
     * ignored and a 71 reply replaces the list instead of being appended.
     */
    boolean isReFreshed;
    /**
     * Whether the listen-mode control is shown as the small icon (true) or the wide text button
     * (false); it flips only when an animation actually runs.
     */
    private boolean isCollapsible = false;
    /**
     * Ensures the single "endLine" marker is appended at most once.
     */
    boolean hasAddLine;

    private UserInfo user;
    @ViewInject(R.id.myrv_bill_record)
    PRecylerView rvRecord;
    @ViewInject(R.id.sr_bill)
    SmartRefreshLayout srlBill;
    @ViewInject(R.id.iv_gotop)
    ImageView ivGoTop;
    @ViewInject(R.id.iv_new_trade)
    ImageView ivNewTrade;
    @ViewInject(R.id.tv_sync_data)
    TextView tvSyncData;
    @ViewInject(R.id.tv_date)
    TextView tvDate;
    @ViewInject(R.id.tv_trade_amount)
    TextView tvTradeAmout;
    @ViewInject(R.id.tv_trade_num)
    TextView tvTradeNum;
    @ViewInject(R.id.iv_foled)
    ImageView ivFoled;
    @ViewInject(R.id.rl_group)
    RelativeLayout rlGroup;
    @ViewInject(R.id.tv_listen_mode)
    TextView mTvListen_mode;
    @ViewInject(R.id.iv_listen_mode)
    ImageView mIvListenMode;
    @ViewInject(R.id.tv_stored_hit)
    TextView mTvStoredHit;

    BillRecordAdapter mAdapter;
    /**
     * First group of the latest refresh; both the day query and the poll use its creDt and creTm,
     * and new rows are merged into its childData.
     */
    BillItemBean firstGroupRd;
    /**
     * New rows from a poll not yet shown; null once merged, which makes a later updateTodayData
     * call do nothing.
     */
    List<BillItemBean> cacheNewDatas;
    /**
     * List from the last 71 reply; the 1002 reply inserts the day's rows into it before handing it
     * to the adapter.
     */
    ArrayList<BillItemBean> datas;
    private AlertDialog loadingDlg;
    private AnimatorSet spreadListenAnima;
    private AnimatorSet collapsibleListenAnima;
    /**
     * Horizontal offset between the text button and the icon, measured after layout in initView;
     * both animations start from it.
     */
    private int distanceX;
    /**
     * Vertical offset between the two controls, set to 58dp in initView.
     */
    private int distanceY;

    /**
     * Skipped while listen mode is on. The flag check makes repeated scroll callbacks run the fold
     * animation only once per unfold.
     */
    private void collapsibleListen() {
        if (ListenModeManager.getInstance().isListening()) {
            return;
        }
        if (!isCollapsible) {
            // Called to build the animator on first use; the field is started below, not the
            // return value.
            getCollapsibleListenAnima();
            mTvListen_mode.setVisibility(View.GONE);
            mIvListenMode.setVisibility(View.VISIBLE);
            collapsibleListenAnima.start();
            isCollapsible = !isCollapsible;
        }
    }

    /**
     * Built once and cached, so distanceX must already be measured at first use; onPause drops it
     * if it was running so the next call rebuilds it.
     */
    private AnimatorSet getCollapsibleListenAnima() {
        if (collapsibleListenAnima == null) {
            ObjectAnimator animatX = ObjectAnimator.ofFloat(mIvListenMode, "scaleX", 2f, 1.0f);
            // The icon starts at double width and shifted back toward the text button. Example:
            // distanceX 320 and 40dp equal to 120px give a start of 200px, easing to 0.
            ObjectAnimator animatTX = ObjectAnimator.ofFloat(mIvListenMode, "translationX", distanceX - DensityUtils.dp2px(getActivity(), 40), 0f);
            ObjectAnimator animatTY = ObjectAnimator.ofFloat(mIvListenMode, "translationY", distanceY, 0f);
            collapsibleListenAnima = new AnimatorSet();
            collapsibleListenAnima.setDuration(200);
            collapsibleListenAnima.playTogether(animatX, animatTX, animatTY);
        }

        return collapsibleListenAnima;
    }

    /**
     * Sets isLoade before posting so the scroll callback cannot post the same load again;
     * onReqSuccess and onReqFailure clear it.
     */
    private void getData(String endDt) {
        isLoade = true;
        try {
            JSONObject object = new JSONObject();
            object.put("endDt", endDt);
            showLoading();
            postForWeb(71, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted on the badge view 5 seconds after new rows appear off screen, so they merge even if
     * the badge is not tapped.
     */
    Runnable runnableUpdateToday = new Runnable() {
        @Override
        public void run() {
            updateTodayData();
        }
    };
    boolean canPoll = true;
    AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {
            mTvListen_mode.setVisibility(View.GONE);
            mIvListenMode.setVisibility(View.VISIBLE);
            collapsibleListenAnima.start();
        }
    };

    /**
     * Reverse of the fold: the text button grows from 30% by 60% size and half opacity back to
     * full, moving from the icon's offset to its own place over 200ms.
     */
    private AnimatorSet getSpreadListenAnima() {
        if (spreadListenAnima == null) {
            ObjectAnimator animatX = ObjectAnimator.ofFloat(mTvListen_mode, "scaleX", 0.3f, 1.0f);
            ObjectAnimator animatY = ObjectAnimator.ofFloat(mTvListen_mode, "scaleY", 0.6f, 1.0f);
            ObjectAnimator animatTX = ObjectAnimator.ofFloat(mTvListen_mode, "translationX", -distanceX, 0);
            ObjectAnimator animatTY = ObjectAnimator.ofFloat(mTvListen_mode, "translationY", -distanceY, 0);
            ObjectAnimator animatAlpha = ObjectAnimator.ofFloat(mTvListen_mode, "alpha", 0.5f, 1f);
            spreadListenAnima = new AnimatorSet();
            spreadListenAnima.setDuration(200);
            spreadListenAnima.playTogether(animatX, animatY, animatTX, animatTY, animatAlpha);
        }

        return spreadListenAnima;
    }

    /**
     * Asks for the first 20 rows of firstGroupRd's day from its creTm up to the end of that day;
     * the 1002 code routes the reply to the refresh branch of onReqSuccess. Assumes firstGroupRd
     * was just set from the 71 reply.
     */
    private void refreshCurrentDayData() {//请求当日最新流水
        // An empty time becomes the start of the day so startTm is never blank.
        if (TextUtils.isEmpty(firstGroupRd.creTm)) {
            firstGroupRd.creTm = "000000";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", 1);
            object.put("pageSize", 20);
            // For bill type 1 nothing is posted, so that refresh never reaches its 1002 reply.
            if (billType == 0) {
                object.put("startDt", firstGroupRd.creDt);
                object.put("startTm", firstGroupRd.creTm);
                object.put("endDt", firstGroupRd.creDt);
                object.put("endTm", "235959");
                postForWeb(1002, object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears any queued poll and schedules the next one; the delay is the configured frequency in
     * seconds times 1000, e.g. 10 gives 10000ms. Does nothing after onDestroy has cleared
     * mHandler.
     */
    private void sendRequestHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(100, Applict.inst().tranPollConf.tranPollFrequency * 1000);
        }
    }

    /**
     * Runs only when the control is folded, so it plays once per return to the top.
     */
    private void spreadListen() {
        if (ListenModeManager.getInstance().isListening()) {
            return;
        }
        if (isCollapsible) {
            getSpreadListenAnima();
            mTvListen_mode.setVisibility(View.VISIBLE);
            mIvListenMode.setVisibility(View.GONE);
            spreadListenAnima.start();
            isCollapsible = !isCollapsible;
        }
    }

    /**
     * Posts request 201 with an empty body; the reply shows or hides the sync hint text.
     */
    private void syncDataTip() {
        JSONObject object = new JSONObject();
        get(201, object);
    }

    /**
     * Same query as refreshCurrentDayData but sent as code 72, so its reply goes to the polling
     * branch. Returns early when no refresh has set firstGroupRd, which also stops the loop until
     * the next refresh.
     */
    private void timesRequest() {
        if (firstGroupRd == null) {
            return;
        }
        if (TextUtils.isEmpty(firstGroupRd.creTm)) {
            firstGroupRd.creTm = "000000";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", 1);
            object.put("pageSize", 20);
            if (billType == 0) {
                object.put("startDt", firstGroupRd.creDt);
                object.put("startTm", firstGroupRd.creTm);
                object.put("endDt", firstGroupRd.creDt);
                object.put("endTm", "235959");
                postForWeb(72, object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges the cached poll rows into the first group. Assumes adapter item 0 is that group and
     * its last child is the footer row, captured before the insert so it stays the same object.
     */
    private void updateTodayData() {
        ivNewTrade.setVisibility(View.GONE);
        if (cacheNewDatas == null) {
            return;
        }
        BillItemBean groupBill = mAdapter.items.get(0);
        List<BillItemBean> childs = groupBill.childData;
        BillItemBean footerBill = childs.get(childs.size() - 1);
        // New rows go before older ones in the group's children, keeping newest first.
        childs.addAll(0, cacheNewDatas);
        // An open group already shows its children right after item 0, so only the new rows are
        // inserted; a closed one had none shown, so all its children are inserted and the group is
        // then marked open.
        if (groupBill.isOpen) {
            mAdapter.items.addAll(1, cacheNewDatas);
        } else {
            mAdapter.items.addAll(1, childs);
        }
        groupBill.isOpen = true;
        // A footer with no further pages gets the "no more" label again.
        if (!footerBill.hasLast) {
            footerBill.tranStsDesc = "无更多记录";
        }
        mAdapter.notifyDataSetChanged();
        cacheNewDatas = null;
    }


    /**
     * Requires initView to have created the dialog.
     */
    public void hideLoading() {
        if (loadingDlg.isShowing()) {
            loadingDlg.dismiss();
        }
    }

    @Override
    public void initView() {
        super.initView();
        user = Applict.inst().getUserInfo();
        loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setCancelable(false);

        // Reads the "billTpye" argument, default 0.
        billType = getArguments().getInt("billTpye", 0);
        // Listen mode is hidden for balance records and while listen mode is already running.
        if (billType == 1 || ListenModeManager.getInstance().isListening()) {
            mTvListen_mode.setVisibility(View.GONE);
        }
        LinearLayoutManager llm = new CustomLinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecord.setLayoutManager(llm);
        rvRecord.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BillRecordAdapter(billType, mActivity);
        mAdapter.setScrollCallback(new BillRecordAdapter.ScrollCallback() {
            @Override
            public void onItemChanged(int pos, BillItemBean groupBill, BillItemBean lastItem) {
                firstPos = pos;
                // Pull-to-refresh is allowed only at the top, so it cannot start mid-list.
                srlBill.setEnableRefresh(pos == 0);
                // The pinned header mirrors an open group and reuses its click listener so tapping
                // it folds that group; a closed group hides the header.
                if (groupBill.isOpen) {
                    tvDate.setText(groupBill.getCreDt());
                    tvTradeNum.setText(groupBill.tranCount);
                    tvTradeAmout.setText(groupBill.tranSum);
                    ivFoled.setImageResource(R.drawable.ic_group_up);
                    rlGroup.setTag(groupBill);
                    rlGroup.setOnClickListener(groupBill.onClickListener);
                    rlGroup.setVisibility(View.VISIBLE);
                    if (groupBill.tradeSourceType == 2) {
                        mTvStoredHit.setVisibility(View.VISIBLE);
                    } else {
                        mTvStoredHit.setVisibility(View.GONE);
                    }
                } else {
                    rlGroup.setVisibility(View.GONE);
                    mTvStoredHit.setVisibility(View.GONE);
                }
                // The back-to-top button appears past position 5.
                if (pos > 5) {
                    ivGoTop.setVisibility(View.VISIBLE);
                } else {
                    ivGoTop.setVisibility(View.GONE);
                }
                // Loads the previous day only for bill type 0, when no load is in flight, the last
                // item has no further pages and it is the final adapter item.
                if (billType == 0 && !isLoade && !lastItem.hasLast && lastItem.pos == mAdapter.items.size() - 1) {
                    int interval = DateUtils.daysFromToday(lastItem.getCreDt());
                    // At -179 or lower the "endLine" marker is appended once and no older day is
                    // requested.
                    if (interval < -178) {
                        if (!hasAddLine) {
                            BillItemBean lastIndictor = new BillItemBean();
                            lastIndictor.uuid = "endLine";
                            mAdapter.addItem(lastIndictor);
                            hasAddLine = true;
                        }
                        return;
                    } else {
                        // Requests the day before the last item's date.
                        getData(DateUtils.addDays(lastItem.creDt, -1));
                    }
                }
                if (billType == 0) {
                    // Fold when scrolled away from the top; unfold only at position 0.
                    if (rvRecord.canScrollVertically(-1) && pos != 0) {
                        collapsibleListen();
                    } else if (pos == 0) {
                        spreadListen();
                    }
                }
            }

            @Override
            public void onScrolled(int dy) {

            }
        });
        rvRecord.setAdapter(mAdapter);
        distanceY = DensityUtils.dp2px(getActivity(), 58);
        // Posted so the text button has been measured. Example: a 1080px screen, 40dp equal to
        // 120px and a 200px button give 540 − 120 − 100 = 320.
        mTvListen_mode.post(new Runnable() {
            @Override
            public void run() {
                distanceX = BaseApplication.mScreenWidth / 2 - DensityUtils.dp2px(mTvListen_mode.getContext(), 40) - mTvListen_mode.getMeasuredWidth() / 2;
            }
        });
    }

    @Override
    public void onClick(int vid) {
        switch (vid) {
            case R.id.tv_listen_mode://直接进入听单模式
            case R.id.iv_listen_mode://直接进入听单模式
                // The tracked label reports the control's current state, folded or unfolded.
                startActivity(new Intent(getActivity(), BillListenActivity.class));
                //收银台-交易账单-听单模式（点击展开、收起两按钮） 收集事件
                SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.realTimeBookPage, "听单模式", isCollapsible ? "收起" : "展开");

                break;
            case R.id.iv_gotop:
                rvRecord.scrollToPosition(0);
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.realTimeBookPage, billType == 0 ? "交易账单" : "余额消费", "回顶部");
                break;
            case R.id.iv_new_trade:
                // Merges at once; the delayed runnable then finds cacheNewDatas null and only
                // hides the badge.
                updateTodayData();
                rvRecord.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void onDestroy() {
        // Removes the pending delayed merge posted on the badge view.
        if (ivNewTrade != null && ivNewTrade.getHandler() != null) {
            ivNewTrade.getHandler().removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Nulling the handler makes sendRequestHandler and onResume do nothing if a request
            // reply arrives afterwards.
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * 以弱引用持有 Fragment 的轮询 Handler。
     */
    private static class MyHandler extends Handler {

        private final WeakReference<BillRecordFrg> mActivity;

        public MyHandler(BillRecordFrg activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BillRecordFrg activity = mActivity.get();
            // A message arriving after the fragment is gone is dropped.
            if (activity != null && msg.what == 100) {
                // With the poll switch off, no request is sent but the check is rescheduled at the
                // same frequency, so polling resumes when the switch turns on.
                if (Applict.inst().tranPollConf.tranPollSwitch) {
                    activity.timesRequest();
                } else { //关闭轮循，本地延迟，再次发送开始轮循的延迟
                    removeCallbacksAndMessages(null);
                    sendEmptyMessageDelayed(100, Applict.inst().tranPollConf.tranPollFrequency * 1000);
                }

            }
        }
    }

    /**
     * Cancels running animations and drops them so they are rebuilt next time, and clears queued
     * polls; onResume starts polling again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (spreadListenAnima != null) {
            if (spreadListenAnima.isRunning() || spreadListenAnima.isStarted()) {
                spreadListenAnima.cancel();
                spreadListenAnima = null;
            }
        }
        if (collapsibleListenAnima != null) {
            if (collapsibleListenAnima.isRunning() || collapsibleListenAnima.isStarted()) {
                collapsibleListenAnima.cancel();
                collapsibleListenAnima = null;
            }
        }
        if (scaleIvAniX2 != null) {
            if (scaleIvAniX2.isRunning() || scaleIvAniX2.isStarted()) {
                scaleIvAniX2.cancel();
                scaleIvAniX2 = null;
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private ObjectAnimator scaleIvAniX2;


    @Override
    public void onReqFailure(int reqCode, HttpException error, String msg) {
        super.onReqFailure(reqCode, error, msg);
        // Clears the load guard for any failed request, so the next scroll may retry.
        isLoade = false;
        // A failed day query ends the refresh without polling restarting.
        if (reqCode == 1002) {
            isReFreshed = false;
            if (srlBill.isRefreshing()) {
                srlBill.finishRefresh();
            }
        } else if (reqCode == 72) {//请求轮循失败，继续下一次
            sendRequestHandler();
        }
        // A failed first page during refresh closes the spinner and restarts polling.
        if (71 == reqCode) {
            hideLoading();
            if (isReFreshed) {
                isReFreshed = false;
                if (srlBill.isRefreshing()) {
                    srlBill.finishRefresh();
                }
                sendRequestHandler();
            }
        }
    }

    @Override
    public void onReqSuccess(int reqCode, ResponseBean resp) {
        super.onReqSuccess(reqCode, resp);
        isLoade = false;
        if (71 == reqCode) {
            // Assumes the 71 payload is a list of group rows.
            datas = (ArrayList<BillItemBean>) resp.data;
            // An empty refresh result replaces the list with nothing and ends the refresh; polling
            // is not restarted, and timesRequest would return early while firstGroupRd is null.
            if (isReFreshed && datas.isEmpty()) {
                isReFreshed = false;
                mAdapter.setItems(datas);
                if (srlBill.isRefreshing()) {
                    srlBill.finishRefresh();
                }
            } else if (isReFreshed) {//获取最新记录
                firstGroupRd = datas.get(0);
                refreshCurrentDayData();
            } else {
                // Outside a refresh, a 71 reply is an older day appended to the end.
                mAdapter.appendItems(datas);

            }
            hideLoading();
        } else if (201 == reqCode) {
            tvSyncData.setVisibility(resp.data == null ? View.GONE : View.VISIBLE);
            tvSyncData.setText(resp.data == null ? "" : (resp.data + ""));
        } else if (1002 == reqCode) {//最新流水刷新
            // Rebuilds the first group's children from the reply and adds a footer row timed now.
            if (firstGroupRd != null) {
                BillPageResponse rsp = (BillPageResponse) resp.data;
                firstGroupRd.tranCount = rsp.sum.tranCount;
                firstGroupRd.tranSum = rsp.sum.tranSum;
                firstGroupRd.isOpen = true;
                firstGroupRd.childData = new ArrayList<>();
                BillItemBean footerItem = new BillItemBean();
                footerItem.creDt = firstGroupRd.creDt;
                footerItem.uuid = "footerId";
                footerItem.creTm = DateUtils.formatNow("HHmmss");
                if (rsp.list != null && !rsp.list.isEmpty()) {
                    firstGroupRd.childData.addAll(rsp.list);
                    // A short page means no more rows; a full page of 20 marks the footer with
                    // pageNum 2 and hasLast so the adapter can load more.
                    if (rsp.list.size() < 20) {
                        footerItem.tranStsDesc = "无更多记录";
                    } else {
                        footerItem.pageNum = 2;
                        footerItem.tranStsDesc = "加载中...";
                        footerItem.hasLast = true;
                    }
                } else {
                    footerItem.tranStsDesc = "当日无交易";
                }
                firstGroupRd.childData.add(footerItem);
                //当日明细插入到第一个分组之后
                datas.addAll(1, firstGroupRd.childData);
                tvTradeNum.setText(firstGroupRd.tranCount);
                tvTradeAmout.setText(firstGroupRd.tranSum);
                mAdapter.setItems(datas);
                isReFreshed = false;
                if (srlBill.isRefreshing()) {
                    srlBill.finishRefresh();
                }
                // The refresh chain ends here by starting the poll loop.
                sendRequestHandler();
            }

        } else {//轮训刷新
            if (!isReFreshed && firstGroupRd != null) {
                // The next poll is scheduled before any early return, so empty replies keep the
                // loop running.
                sendRequestHandler();
                BillPageResponse rsp = (BillPageResponse) resp.data;
                firstGroupRd.tranCount = rsp.sum.tranCount;
                firstGroupRd.tranSum = rsp.sum.tranSum;

                if (rsp.list == null || rsp.list.isEmpty()) {
                    return;
                }
                cacheNewDatas = new ArrayList<>();
                // childData always ends with the footer, so size 1 means only the footer and every
                // row is new; with more, each row is kept only if no child has the same uuid (type
                // 0) or orderNo (type 1).
                if (firstGroupRd.childData.size() > 1) {//验证是否所有数据都已存在

                    boolean isExist = false;
                    for (BillItemBean rd : rsp.list) {
                        for (int i = 0; i < firstGroupRd.childData.size(); i++) {
                            if (billType == 0) {
                                isExist = firstGroupRd.childData.get(i).uuid.equals(rd.uuid);
                            } else {
                                isExist = firstGroupRd.childData.get(i).orderNo.equals(rd.orderNo);
                            }
                            if (isExist) {
                                break;
                            }
                        }
                        if (!isExist) {
                            cacheNewDatas.add(rd);
                        }
                    }

                } else if (firstGroupRd.childData.size() == 1) {
                    cacheNewDatas.addAll(rsp.list);
                }
                if (cacheNewDatas.size() == 0) {
                    return;
                }
                // Off the top, the badge appears once and the merge runs after 5 seconds; a poll
                // while the badge is visible does not post another.
                if (firstPos > 0) {
                    if (ivNewTrade.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    ivNewTrade.setVisibility(View.VISIBLE);
                    SensorsEventTracker.getInstance().trackModShowType(SensorsEventTracker.realTimeBookPage, "有新交易", billType == 0 ? "交易账单" : "余额消费");
                    ivNewTrade.postDelayed(runnableUpdateToday, 5000);
                } else {
                    tvTradeNum.setText(firstGroupRd.tranCount);
                    tvTradeAmout.setText(firstGroupRd.tranSum);
                    updateTodayData();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts immediately on resume: the first message goes out without delay, and
        // later ones follow the configured frequency.
        syncDataTip();
        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public void reFreshData() {
        super.reFreshData();
    }

    @Override
    public void setEvents() {
        setOnClickListeners(ivGoTop, ivNewTrade, mIvListenMode, mTvListen_mode);
        CashierRefreshHeader refreshHeader = new CashierRefreshHeader(mActivity);
        srlBill.setRefreshHeader(refreshHeader);
        srlBill.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Stops polling during refresh; the chain restarts it when done.
                mHandler.removeCallbacksAndMessages(null);
                isReFreshed = true;
                // A refresh reloads from today's date; isReFreshed routes the 71 reply to the
                // refresh path.
                getData(DateUtils.getCompactDate());
            }

        });
        // Starts the first load as soon as listeners are set.
        srlBill.autoRefresh();

    }

    public void showLoading() {
        if (!loadingDlg.isShowing()) {
            loadingDlg.show();
        }
    }


}
