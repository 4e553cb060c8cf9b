/*
 * Drives the cashier home screen. It fills today's trade tickers, a recent-days line chart, up to
 * four recent transactions, a banner and a two-row message strip, and it builds the bottom entries
 * and top tabs from ListenModeManager permissions. Each request is sent with a numeric command
 * through get, post or postForWeb, and the replies return to onReqSuccess or onReqFailure, which
 * branch on that number. Command 66 runs a poll loop: onResume posts message 66 to a weakly held
 * handler, the handler requests the bill, and every reply or failure re-arms the handler, while
 * onPause and onDestroy remove the message. Choosing a store on the title goes to a store list,
 * comes back as an event bus event and becomes command 120, whose reply refreshes the user and
 * reloads every section.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.AdBean;
import com.bratelio.cashier.bean.ChainBoxBean;
import com.bratelio.cashier.bean.DateAxisFormatter;
import com.bratelio.cashier.bean.HomeBill;
import com.bratelio.cashier.bean.HomeReport;
import com.bratelio.cashier.bean.ListPairBean;
import com.bratelio.cashier.bean.LoginInfo;
import com.bratelio.cashier.bean.MsgPage;
import com.bratelio.cashier.bean.MessageDetail;
import com.bratelio.cashier.bean.PoiMatchResultBean;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.ScannerRoleBean;
import com.bratelio.cashier.bean.SummaryBean;
import com.bratelio.cashier.bean.TranListItem;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.activity.BillContainerActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.SmartManageAct;
import com.bratelio.cashier.ui.activity.SmartMarketAct;
import com.bratelio.cashier.ui.activity.WebActivity;
import com.bratelio.cashier.ui.adapter.BillAdapter;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.RoundedBitmapTransform;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;
import com.youth.banner.Banner;

import api.ApiConfig;
import account.ListenModeManager;
import bill.BillHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import enums.MerchantSignStatus;
import enums.ShopSignStatus;

import com.youth.banner.loader.ImageLoader;

/**
 * Binds fragment_home through the xUtils ContentView annotation. ViewInject fields are read by id
 * from that layout, while views inside stubs are looked up by hand after each stub is inflated.
 */
@ContentView(R.layout.fragment_home)
@SuppressLint("NonConstantResourceId")
public class HomeFragment extends BaseFrg {

    /**
     * Inflated first in initView; the today-trade, member and ticker views fetched with v() right
     * after it are looked up only once this inflate has run.
     */
    @ViewInject(R.id.vs_home_top)
    private ViewStub viewStub;

    @ViewInject(R.id.recycle_view)
    private RecyclerView mBillRecycleView;

    //banner广告
    @ViewInject(R.id.home_banner)
    private Banner mAdBanner;
    /**
     * Holds the banner's AdBean items in display order. The click and page listeners index it by
     * banner position, so it must stay the same list that is passed to setImages.
     */
    private ArrayList<AdBean> bannerList;

    //刷新布局
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout mRefreshLayout;

    //顶部tab
    @ViewInject(R.id.tabLayout)
    private TabLayout mTabLayout;
    //顶部tab容器
    @ViewInject(R.id.ll_smart_mode_container)
    private LinearLayout mLlSmartModeContainer;
    //团购核销顶部tab
    @ViewInject(R.id.vs_group_hexiao)
    private ViewStub mVsHeXiao;
    /**
     * Set only by the vs_group_hexiao inflate listener and toggled by the tab listener, so it
     * stays null if that stub is never inflated.
     */
    private LinearLayout mllContainerTGHX;
    //扫码点单顶部tab
    @ViewInject(R.id.vs_scan_code)
    private ViewStub mVsScanCode;
    //智慧经营顶部标识
    @ViewInject(R.id.iv_icon_sign)
    private ImageView mIvSmartManagementMark;

    //商户中台签约状态
    private String merchantSignStatus = MerchantSignStatus.NOT_SIGNED.getCode();
    //店铺开通状态
    private String shopSignStatus = ShopSignStatus.NOT_OPEN.getCode();

    //智慧营销顶部tab
    @ViewInject(R.id.vs_smart_market)
    private ViewStub mSmartMarketViewStub;
    private LinearLayout mLlTodayTrade;
    private ConstraintLayout mLySmartMarket;
    private TickerView mTvHxTranCount;
    private TickerView mTvHxAmt;

    //实时账单背景
    @ViewInject(R.id.ll_now_bill)
    private LinearLayout mLlNowBill;
    @ViewInject(R.id.tv_bill)
    private TextView mTvBill;
    //实时账单背景点击
    @ViewInject(R.id.iv_bill_click)
    private ImageView mIvBillClick;

    //AI助手
    @ViewInject(R.id.assistant)
    private ImageView mIvAssistant;

    @ViewInject(R.id.tv_report)
    private TextView mTvReport;
    @ViewInject(R.id.tv_report_msg)
    private TextView mTvReportMsg;
    @ViewInject(R.id.ll_report)
    private LinearLayout mLlReport;
    @ViewInject(R.id.tv_empty_bill)
    private TextView mTvEmptyBillView;

    /**
     * 底部功能区View
     */
    //收款
    @ViewInject(R.id.btn_pay)
    private TextView mTvCollection;
    //员工管理
    @ViewInject(R.id.item_1)
    private TextView mTvEmployeesManagerTab;
    //收款设备
    @ViewInject(R.id.item_2)
    private TextView mTvCollectionDeviceTab;
    //门店管理
    @ViewInject(R.id.item_3)
    private TextView mTvStoreManagerTab;
    //结算记录
    @ViewInject(R.id.item_4)
    private TextView mTvSettlementHistoryTab;
    //智慧经营tab
    @ViewInject(R.id.rel_item5)
    private FrameLayout mRelSmartManagementTab;
    //智慧经营
    @ViewInject(R.id.item_5)
    private TextView mTvSmartManagementTab;
    //折线图
    @ViewInject(R.id.line_chart)
    private LineChart chart;

    /**
     * Menu popup, built by initPopup only when a command 126 reply or setScannerLoginRole has
     * status "0". The menu click and the popup item clicks check it for null first.
     */
    private PopupWindow pw;

    /**
     * 今日交易区域
     */
    private TickerView mTvTranAmt;
    private TickerView mTvTranCount;
    private TickerView mTvTranCount2;
    private TickerView mTvAddMemberCount;

    //会员布局
    private LinearLayout mLayoutMember, mLayoutNotMember;
    //顶部title
    @ViewInject(R.id.title)
    private TextView mTvtitle;
    //用户信息
    private UserInfo user;
    /**
     * Branch list that decides whether the title shows a dropdown arrow and opens the store
     * picker; both need more than one entry and hasMultiStore().
     */
    private List<UserInfo.BranchBox> lsStoreBeans;

    private BillAdapter billAdapter;
    /**
     * Same list instance the BillAdapter was built with, so initBill clears and refills it in
     * place and then notifies the adapter; assigning a new list here would leave the adapter
     * showing the old rows.
     */
    private List<TranListItem> tranList;

    /**
     * Last bill from command 66, kept so a PUSH_DATA event can redraw without a request; onPause
     * clears it, so pushes do nothing while the page is paused.
     */
    private HomeBill currentHomeBill;
    /**
     * The chart's list of daily points. setData stores the report list here, and initBill then
     * appends or overwrites today's point in this same list.
     */
    private List<HomeReport> mReportBeans;
    /**
     * Today's point, built when a bill arrives before the report list; setData appends it to a
     * 6-day report, or builds a zero-amount point when no bill has come yet.
     */
    private HomeReport currentDayBill;

    /**
     * When true, onResume runs init() once and then clears the flag.
     */
    boolean forceRefesh;

    //tab文字
    private TextView selectTextView;
    private TextView unSelectTextView;
    private TextView unSelectTextView2;


    /**
     * Holds the fragment only through a WeakReference, so a pending delayed message does not keep
     * a destroyed fragment alive; once the fragment is collected the message is dropped and
     * polling stops.
     */
    private static class MyHandler extends Handler {
        WeakReference<HomeFragment> reference;

        public MyHandler(HomeFragment context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (reference != null) {
                HomeFragment context = reference.get();
                if (context != null && msg.what == 66) {
                    // With polling switched on, the message fires a bill request whose reply or
                    // failure re-arms it through sendHander. With it off, no request is made and
                    // the handler only re-checks the switch after tranPollFrequency seconds, e.g.
                    // a frequency of 5 waits 5000 ms.
                    boolean isStart = Applict.inst().tranPollConf.tranPollSwitch;
                    if (isStart) {
                        context.initTradInfo();
                    } else {
                        removeMessages(66);
                        sendEmptyMessageDelayed(66, Applict.inst().tranPollConf.tranPollFrequency * 1000);
                    }
                }
            }
        }
    }

    /**
     * Created in initView and set to null in onDestroy; every use checks for null, so replies that
     * land after destroy schedule nothing.
     */
    private MyHandler handler;

    //进行中
    private TickerView mTvInProgressValue;
    //已完成
    private TickerView mTvHaveCompletedValue;
    //左边容器
    private View mLeftContainer;
    //右边容器
    private View mRightContainer;

    //待核销
    private TextView mTvValueYj;
    //核销撤销
    private TextView mTvValueCX;

    //快讯栏模块
    // 消息模块ViewStub
    @ViewInject(R.id.vs_msg_quick)
    private ViewStub mMsgViewStub;
    //消息模块
    private RelativeLayout mRelMsgQuick;

    //消息模块信息
    private LinearLayout mllNewMsg;
    private TextView mTvMsgQuickOne;
    private TextView mTvMsgQuickOneDate;
    private LinearLayout mllNewTwoMsg;
    private TextView mTvMsgQuickTwo;
    private TextView mTvMsgQuickTwoData;
    private TextView mMsgQuickEmpty;
    /**
     * Starts false; setTabVisible ORs it into the decision to show the smart-management entry.
     */
    private boolean isJxFlag = false;
    private String TAG = getClass().getName();
    private boolean isNewQuickMsg = false;

    /**
     * Match results from command 129, replaced as a whole on each successful reply. Both
     * group-verification clicks read it, so they see an empty list until that reply arrives.
     */
    private List<PoiMatchResultBean> dataList = new ArrayList<>();

    /**
     * Builds the screen in a fixed order: the top stub and its tickers, the message stub, the stub
     * listeners before their stubs are inflated, the bill list, the banner loader and the chart,
     * and last the tabs and permissions, which need the inflated stub views.
     */
    @Override
    public void initView() {
        super.initView();
        handler = new MyHandler(this);
        user = Applict.inst().getUserInfo();
        LogUtils.logError("用户信息22--" + user.blindMnoOfTokenMerName + " " + user.toString());
        viewStub.inflate();
        //今日交易区域
        findViewTodayTrade();//营业额部分
        setTodayTradeOnClickListener();
        findViewTvTranAmt();//交易金额
        setTvTranAmtFormat();
        //会员布局
        findViewLayoutMember();
        findViewLayoutNotMember();
        findViewTvTranCount();//交易笔数
        setTvTranCountFormat();
        findViewAddMember();//新增会员
        setAddMemberViewFormat();

        findViewMsgQuick();//快讯消息模块
        setMsgQuickOnClickListener();
        // Starts the message strip empty, with both rows hidden and the empty text shown until
        // command 102 answers.
        msgQuickViewSetData("", "", "", "", "", "");

        // Must come before the three inflate calls below. Each listener fills the fields for its
        // panel, and a stub inflated without its listener would leave those fields null for the
        // tab listener and initBill.
        setViewStubListener();
        mTvtitle.setText(user.storeName);
        mVsScanCode.inflate();
        mSmartMarketViewStub.inflate();
        mVsHeXiao.inflate();

        // Vertical list of the recent transactions, fed from tranList.
        mBillRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        tranList = new ArrayList<>();
        billAdapter = new BillAdapter((ArrayList<TranListItem>) tranList, getContext());
        mBillRecycleView.setAdapter(billAdapter);

        mAdBanner.setBannerStyle(4);//设置banner指示器
        bannerList = new ArrayList<>();

        //加载广告图片
        mAdBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each banner item is an AdBean because setImages receives bannerList; its picture
                // loads through Glide as a bitmap with 4 dp rounded corners and a grey
                // placeholder.
                RoundedBitmapTransform roundedBitmapTransform = new RoundedBitmapTransform(HomeFragment.this.getContext(), DensityUtils.dpToPx(HomeFragment.this.getContext(), 4f));
                Glide.with(HomeFragment.this.getActivity())
                        .load(((AdBean) path).adPicUrl)
                        .asBitmap()
                        .transform(roundedBitmapTransform)
                        .placeholder(R.color.c_999999)
                        .into(imageView);
            }
        });
        mAdBanner.setIndicatorGravity(6);

        // Chart styling, the tab listener and role setup run last, once the stub views they toggle
        // exist. loginUserMenu then sends command 122, whose reply applies the roles again with
        // fresh menu data.
        initLineChartData();
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        setRoleSetting();
        loginUserMenu();
    }

    private void findViewLayoutMember() {
        mLayoutMember = v(R.id.ll_member);
    }

    private void findViewLayoutNotMember() {
        mLayoutNotMember = v(R.id.ll_not_member);
    }

    private void findViewAddMember() {
        mTvAddMemberCount = v(R.id.tv_add_member);
    }

    /**
     * 消息控件初始化
     */
    private void findViewMsgQuick() {
        // The stub must be inflated before these lookups, because the views exist only in its
        // layout.
        mMsgViewStub.inflate();
        mRelMsgQuick = v(R.id.rel_msg_quick);
        mllNewMsg = v(R.id.ll_new_msg);
        mTvMsgQuickOne = v(R.id.tv_msg_quick_one);
        mTvMsgQuickOneDate= v(R.id.tv_msg_quick_one_date);
        mllNewTwoMsg = v(R.id.ll_new_two_msg);
        mTvMsgQuickTwo = v(R.id.tv_msg_quick_two);
        mTvMsgQuickTwoData = v(R.id.tv_msg_quick_two_date);
        mMsgQuickEmpty = v(R.id.tv_msg_quick_empty);
    }

    private void findViewTodayTrade() {
        mLlTodayTrade = v(R.id.ll_today_trade);
    }

    private void setTodayTradeOnClickListener() {
        mLlTodayTrade.setOnClickListener(this);
    }

    private void findViewTvTranAmt() {
        mTvTranAmt = v(R.id.tranAmt);
    }

    private void findViewTvTranCount() {
        mTvTranCount = v(R.id.tranCount);
        mTvTranCount2 = v(R.id.tranCount2);
    }

    /**
     * Digit character lists make each changed digit roll over 500 ms at constant speed, scrolling
     * in either direction.
     */
    private void setTvTranCountFormat() {
        mTvTranCount.setCharacterLists(TickerUtils.provideNumberList());
        mTvTranCount.setAnimationDuration(500L);
        mTvTranCount.setAnimationInterpolator(new LinearInterpolator());
        mTvTranCount.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvTranCount.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);

        mTvTranCount2.setCharacterLists(TickerUtils.provideNumberList());
        mTvTranCount2.setAnimationDuration(500L);
        mTvTranCount2.setAnimationInterpolator(new LinearInterpolator());
        mTvTranCount2.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvTranCount2.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
    }

    private void setTvTranAmtFormat() {
        mTvTranAmt.setCharacterLists(TickerUtils.provideNumberList());
        mTvTranAmt.setAnimationDuration(500L);
        mTvTranAmt.setAnimationInterpolator(new LinearInterpolator());
        mTvTranAmt.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvTranAmt.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);

    }

    private void setAddMemberViewFormat() {
        mTvAddMemberCount.setCharacterLists(TickerUtils.provideNumberList());
        mTvAddMemberCount.setAnimationDuration(500L);
        mTvAddMemberCount.setAnimationInterpolator(new LinearInterpolator());
        mTvAddMemberCount.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvAddMemberCount.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
    }

    /**
     * 智慧营销控件初始化
     */
    private void smartMarketFindView() {
        // Looks up the smart-marketing views with v(); the vs_smart_market inflate listener fills
        // the same three fields from the inflated view.
        mLySmartMarket = v(R.id.ly_smart_market);
        mTvStoredVal = v(R.id.tv_stored_val);
        mTvConsumeVal = v(R.id.tv_consume_val);
    }

    /**
     * Applies the same ticker style as the inflate listener and shows the 0.00 default text on
     * both values.
     */
    private void setSmartMarketViewFormat() {
        String mDefaultText = getResources().getString(R.string._0_00);

        mTvStoredVal.setCharacterLists(TickerUtils.provideNumberList());
        mTvStoredVal.setAnimationDuration(500L);
        mTvStoredVal.setAnimationInterpolator(new LinearInterpolator());
        mTvStoredVal.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvStoredVal.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
        mTvStoredVal.setText(mDefaultText);

        mTvConsumeVal.setCharacterLists(TickerUtils.provideNumberList());
        mTvConsumeVal.setAnimationDuration(500L);
        mTvConsumeVal.setAnimationInterpolator(new LinearInterpolator());
        mTvConsumeVal.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
        mTvConsumeVal.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
        mTvConsumeVal.setText(mDefaultText);
    }

    /**
     * 消息模块点击区域设置
     */
    private void setMsgQuickOnClickListener() {
        mRelMsgQuick.setOnClickListener(this);
    }

    private void setViewStubListener() {
        // Marks the panel as ready, so setSmartMarketData writes to these tickers only once they
        // exist; both values start at the 0.00 string.
        mSmartMarketViewStub.setOnInflateListener((stub, inflated) -> {
            mSmartMarketViewStubInflate = true;
            mLySmartMarket = inflated.findViewById(R.id.ly_smart_market);
            mTvStoredVal = inflated.findViewById(R.id.tv_stored_val);
            mTvConsumeVal = inflated.findViewById(R.id.tv_consume_val);

            String mDefaultText = getResources().getString(R.string._0_00);

            mTvStoredVal.setCharacterLists(TickerUtils.provideNumberList());
            mTvStoredVal.setAnimationDuration(500L);
            mTvStoredVal.setAnimationInterpolator(new LinearInterpolator());
            mTvStoredVal.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
            mTvStoredVal.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
            mTvStoredVal.setText(mDefaultText);

            mTvConsumeVal.setCharacterLists(TickerUtils.provideNumberList());
            mTvConsumeVal.setAnimationDuration(500L);
            mTvConsumeVal.setAnimationInterpolator(new LinearInterpolator());
            mTvConsumeVal.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
            mTvConsumeVal.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
            mTvConsumeVal.setText(mDefaultText);


        });
        // Scan-order panel with two counters starting at 0 and two containers. Each container
        // opens its page in WebActivity, the in-progress one on the left and the completed one on
        // the right, and every click is also sent to analytics.
        mVsScanCode.setOnInflateListener((stub, inflated) -> {
            ly_scan_code = inflated.findViewById(R.id.ly_scan_code);
            mTvInProgressValue = inflated.findViewById(R.id.tv_in_progress_value);
            mTvHaveCompletedValue = inflated.findViewById(R.id.tv_have_completed_value);
            mLeftContainer = inflated.findViewById(R.id.left_container);
            mRightContainer = inflated.findViewById(R.id.right_container);

            mTvInProgressValue.setCharacterLists(TickerUtils.provideNumberList());
            mTvInProgressValue.setAnimationDuration(500L);
            mTvInProgressValue.setAnimationInterpolator(new LinearInterpolator());
            mTvInProgressValue.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
            mTvInProgressValue.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
            String mDefaultText = mActivity.getString(R.string._0);
            mTvInProgressValue.setText(mDefaultText);

            mTvHaveCompletedValue.setCharacterLists(TickerUtils.provideNumberList());
            mTvHaveCompletedValue.setAnimationDuration(500L);
            mTvHaveCompletedValue.setAnimationInterpolator(new LinearInterpolator());
            mTvHaveCompletedValue.setGravity(Gravity.START | Gravity.CENTER_HORIZONTAL);
            mTvHaveCompletedValue.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
            mTvHaveCompletedValue.setText(mDefaultText);

            mLeftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.UrlConstants.inProgressUrl);
                    startActivity(intent);
                    SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, SensorsEventTracker.scanOrder, "进行中");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mRightContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.UrlConstants.completedUrl);
                    startActivity(intent);
                    SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, SensorsEventTracker.scanOrder, "已完成");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        });
        mVsHeXiao.setOnInflateListener((stub, inflated) -> {
            mllContainerTGHX = inflated.findViewById(R.id.ll_container_tghx);
            mTvValueYj = inflated.findViewById(R.id.tv_value_yj);
            mTvValueCX = inflated.findViewById(R.id.tv_value_cx);
            LinearLayout mllContainerYj = inflated.findViewById(R.id.ll_container_yj);
            LinearLayout mllContainerCx = inflated.findViewById(R.id.ll_container_cx);
            // The scan button opens CaptureActivity with the current command 129 matches as JSON;
            // before that reply arrives the empty list is sent as [].
            inflated.findViewById(R.id.tv_scan_tghx).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    intent.putExtra("frm", CaptureActivity.FRM_CODE_SCAN_HXJL);
                    intent.putExtra("VerifyMnoBeans", new Gson().toJson(dataList));
                    startActivity(intent);
                    AnalyticsUtils.onEvent(mActivity, "SYT_Scan_ClickCollection");
                    SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "首页-扫码验券按钮");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Joins the platform of every match whose matchResult is "1" with commas and
                    // strips the trailing comma, so matches X and Y give "X,Y" and no matches give
                    // an empty string; the result goes after verifyUrl, followed by isToday=01.
                    String verifyNoParam = "";
                    StringBuilder sb = new StringBuilder();
                    for (PoiMatchResultBean bean : dataList) {
                        if ("1".equals(bean.matchResult)) {
                            sb.append(bean.platform);
                            sb.append(",");
                        }
                    }
                    verifyNoParam = sb.toString();
                    if (verifyNoParam.endsWith(",")) {
                        verifyNoParam = verifyNoParam.substring(0, verifyNoParam.length() - 1);
                    }
                    String gotoUrl = ApiConfig.UrlConstants.verifyUrl + verifyNoParam + "&isToday=01";
                    FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(gotoUrl), true);
                    SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "首页-核销记录按钮");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            // Both counters open the same record page.
            mllContainerYj.setOnClickListener(onClickListener);
            mllContainerCx.setOnClickListener(onClickListener);
        });
    }

    /**
     * Set by the smart-marketing inflate listener; it keeps setSmartMarketData from touching null
     * tickers.
     */
    private boolean mSmartMarketViewStubInflate;
    private ImageView mIvMsgNewFlag;
    @ViewInject(R.id.iv_menu)
    private ImageView mIvMenu;
    private TickerView mTvStoredVal;
    private TickerView mTvConsumeVal;
    /**
     * Scan-order panel root, set by its inflate listener and shown or hidden by the tab listener.
     */
    private ConstraintLayout ly_scan_code;

    /**
     * 实时交易金额数字动画
     */
    private void setTranAmt(String amt) {
        // An empty amount, null included, falls back to the 0.00 resource string, so the ticker
        // shows 0.00 rather than a blank.
        String mDefaultAmt = mActivity.getString(R.string._0_00);
        boolean isEmpty = TextUtils.isEmpty(amt);
        mTvTranAmt.setText(isEmpty ? mDefaultAmt : amt);
    }

    /**
     * 实时交易总笔数数字动画
     */
    private void setTranCount(String count) {
        // Writes the same count to both count tickers, falling back to the 0 string when empty.
        String mDefaultCount = mActivity.getString(R.string._0);
        boolean isEmpty = TextUtils.isEmpty(count);
        mTvTranCount.setText(isEmpty ? mDefaultCount : count);
        mTvTranCount2.setText(isEmpty ? mDefaultCount : count);
    }

    /**
     * 新增会员数数字动画
     */
    private void setAddMemberCount(String count) {
        // Falls back to the 0 string when the count is empty.
        String mDefaultCount = mActivity.getString(R.string._0);
        boolean isEmpty = TextUtils.isEmpty(count);
        mTvAddMemberCount.setText(isEmpty ? mDefaultCount : count);
    }

    /**
     * 智慧营销金额
     */
    private void setSmartMarketData(String mStoredVal, String mConsumeVal) {
        // Does nothing until the smart-marketing stub has inflated; an empty value falls back to
        // 0.00 on its own ticker only.
        if (mSmartMarketViewStubInflate) {
            boolean isStoredEmpty = TextUtils.isEmpty(mStoredVal);
            boolean isConsumeEmpty = TextUtils.isEmpty(mConsumeVal);
            String mDefaultEmpty = mActivity.getString(R.string._0_00);
            mTvStoredVal.setText(isStoredEmpty ? mDefaultEmpty : mStoredVal);
            mTvConsumeVal.setText(isConsumeEmpty ? mDefaultEmpty : mConsumeVal);
        }
    }

    /**
     * Counts are shown as plain integers.
     */
    private void setDoingNum(int doingNum) {
        mTvInProgressValue.setText(String.valueOf(doingNum));
    }

    private void setFinishNum(int finishNum) {
        mTvHaveCompletedValue.setText(String.valueOf(finishNum));
    }

    /**
     * Base-class data hook; every section is loaded through initData.
     */
    @Override
    public void setData() {
        super.setData();
        initData();
        LogUtils.logError("=====================setData=============");
    }

    /**
     * Sends five requests that do not wait for each other: report, bill, banner, messages and
     * match results. Their replies may arrive in any order, so initBill and setData each cope with
     * the other's list being absent.
     */
    private void initData() {
        LogUtils.logError("=====================initData=============");
        initReport();
        initTradInfo();
        initBanner();
        getQuickMsgList();
        verifyMno();
    }

    /**
     * Wires the event bus, the pull-to-refresh header and the banner and click listeners.
     */
    @Override
    public void setEvents() {
        super.setEvents();
        initEventBus();
        CashierRefreshHeader header = new CashierRefreshHeader(mActivity);
        header.setPrimaryColors(Color.parseColor("#FFF7CF"));
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setEnableLoadMore(false);
        // A pull refresh repeats initData's requests plus command 122. Only the banner reply or
        // failure ends the spinner, so other requests may still be running when it stops.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            initBanner();
            initReport();
            getQuickMsgList();
            initTradInfo();
            verifyMno();
            loginUserMenu();
        });
        //banner事件设置
        mAdBanner.setOnBannerListener(position -> {
            // Positions are 0-based here and reported 1-based. A link opens in WebFrg only when
            // present, and the last argument is true when the link contains AYHideNav.
            AdBean adBean = bannerList.get(position);
            SensorsEventTracker.getInstance().trackBannerClick(SensorsEventTracker.firstPage, "banner", String.valueOf(position + 1), adBean.uuid);
            if (!TextUtils.isEmpty(adBean.jumpLink)) {
                Bundle data2 = new Bundle();
                data2.putStringArray("fragment_extra", new String[]{adBean.jumpLink});
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", data2, adBean.jumpLink.contains("AYHideNav"));
            }
        });

        mAdBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at -1, so the first page selected is reported; selecting the same position
            // twice in a row reports it once.
            long lastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position != lastPosition) {    //去重
                    SensorsEventTracker.getInstance().trackBannerShow(SensorsEventTracker.firstPage, "banner", String.valueOf(position + 1), bannerList.get(position).uuid);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These ids are the ones handled in onClick(int); the popup items are wired separately in
        // initPopup.
        setOnClickListeners(mTvBill, mTvCollection, mTvEmployeesManagerTab, mTvCollectionDeviceTab,
                mTvStoreManagerTab, mTvSettlementHistoryTab, mTvReport, mLlReport,
                mLlNowBill, mIvBillClick, mLlTodayTrade, mRelSmartManagementTab,
                v(R.id.smart_right_container), v(R.id.smart_left_container), v(R.id.title)
                , v(R.id.iv_menu), v(R.id.assistant));
    }

    /**
     * Sends command 129 with an empty body; its reply replaces dataList.
     */
    private void verifyMno(){
        post(129, new JSONObject());
    }

    //初始化
    private void initReport() {
        JSONObject param = new JSONObject();
        try {
            // Asks for 6 days of report data. setData and initBill complete the chart to 7 points
            // with today's amount.
            param.put("recentDay", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(67, param);
        LogUtils.logError("=====================initReport=============");
    }

    private void initTradInfo() {
        // Keeps the handle so onPause can cancel a running request and onReqSuccess can ignore a
        // reply that comes after the cancel.
        mTradeInfoCancelable = get(66, null);
    }

    /**
     * Request handles that onPause cancels while they are still active.
     */
    private Callback.Cancelable mTradeInfoCancelable, mShopDayVolumeCancelable;

    /**
     * 请求轮播图数据
     */
    private void initBanner() {
        // Asks for banner codes L1 and L2 in one JSON string; only the L1 list is displayed.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("L1");
        jsonArray.put("L2");
        JSONObject param = new JSONObject();
        try {
            param.put("codes", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(68, param.toString());
    }

    /**
     * Dispatches each successful reply by command number. What value.data holds depends on the
     * command, so each branch casts it to its own type and a new command needs its own branch.
     */
    @Override
    public void onReqSuccess(int command, ResponseBean value) {
        hasLoadeData = true;
        if (command == 68) {
            //轮播图
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                // The banner reply is the one that stops a pull refresh, whether or not it carries
                // data.
                mRefreshLayout.finishRefresh();
            }
            if (value.reqSuccess()) {
                // Clearing first means a reply with no L1 items empties the banner. The banner
                // takes one title per image, so a list of blank titles of the same size is passed.
                bannerList.clear();
                ListPairBean listPairBean = (ListPairBean) value.data;
                if (listPairBean.L1 != null && listPairBean.L1.size() > 0) {
                    bannerList.addAll(listPairBean.L1);
                }
                List<String> bannerTitleList = new ArrayList<>();
                for (int i = 0; i < bannerList.size(); i++) {
                    bannerTitleList.add("");
                }
                mAdBanner.setBannerTitles(bannerTitleList);
                mAdBanner.setImages(bannerList);
                mAdBanner.start();
            }
        } else if (command == 66) {
            //账单信息
            if (mTradeInfoCancelable != null && mTradeInfoCancelable.isCancelled())
                return;
            // A reply to a request cancelled in onPause has already returned without re-arming
            // polling; onResume restarts the loop.
            HomeBill homeBill = (HomeBill) value.data;
            initBill(homeBill);
            // The next poll is scheduled only after this reply is applied, so the next request
            // waits the full delay from now.
            sendHander();
        } else if (command == 67) {
            //今日实时报表
            SummaryBean summaryBean = (SummaryBean) value.data;
            // Applies only a successful reply that has a summary list; otherwise the chart and the
            // remark keep their last state.
            if (value.reqSuccess() && summaryBean != null && summaryBean.summaryList != null) {
                setData(summaryBean.summaryList);
                mTvReportMsg.setText(summaryBean.remark);
            }
        } else if (command == 119) {
            //多门店
            if (value.reqSuccess()) {
                // Saves the branch list into the shared user record, so setRoleSetting and the
                // title click read the same list. The title arrow is shown only for more than one
                // branch under hasMultiStore().
                ChainBoxBean chainBoxBean = (ChainBoxBean) value.data;
                lsStoreBeans = chainBoxBean.chainBoxList;

                UserInfo user = Applict.inst().getUserInfo();
                user.branchBoxes = lsStoreBeans;
                Applict.inst().setUser(user);


                boolean isShowStoreStruct = ListenModeManager.getInstance().hasMultiStore();
                if (lsStoreBeans != null && lsStoreBeans.size() > 1 && isShowStoreStruct) {
                    mTvtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_more_black, 0);
                } else {
                    mTvtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } else if (command == 120 || command == 122) {
            // Handles replies to setSelectStore (120) and loginUserMenu (122). The user's merchant
            // name, blindMnoOfToken and menu fields are updated, branch boxes only when the reply
            // has some, and the title switches to the merchant name only for an owner allowed to
            // see it.
            if (value != null) {
                LoginInfo loginInfo = (LoginInfo) value.data;
                UserInfo user = Applict.inst().getUserInfo();
                user.blindMnoOfTokenMerName = loginInfo.blindMnoOfTokenMerName;
                user.blindMnoOfToken = loginInfo.blindMnoOfToken;
                user.loginUserMenuVo = loginInfo.loginUserMenuVo;
                if (loginInfo.branchBoxes != null && loginInfo.branchBoxes.size() != 0) {
                    user.branchBoxes = loginInfo.branchBoxes;
                }
                LogUtils.logInfo(user.loginUserMenuVo);
                Applict.inst().setUser(user);
                if (ListenModeManager.getInstance().canShowMerchantName() && ListenModeManager.getInstance().isOwner()) {
                    mTvtitle.setText(loginInfo.blindMnoOfTokenMerName);
                }
                setRoleSetting();

            }
            // Only the 120 reply reloads every section, since the selected mno has changed.
            if (command == 120) {
                initData();
            }
        } else if (102 == command) {
            analysisQuickMsg(value);
        } else if (126 == command) {
            if (value != null) {
                // Status "0" shows the menu icon and builds its popup, and configStatus "0" shows
                // the assistant icon and logs its display; any other value hides the icon.
                ScannerRoleBean scannerRoleBean = (ScannerRoleBean) value.data;
                v(R.id.iv_menu).setVisibility("0".equals(scannerRoleBean.status) ? View.VISIBLE : View.GONE);
                mIvAssistant.setVisibility("0".equals(scannerRoleBean.configStatus) ? View.VISIBLE : View.GONE);
                if ("0".equals(scannerRoleBean.configStatus)) {
                    SensorsEventTracker.getInstance().trackModShow(SensorsEventTracker.firstPage, "AI助手模块");
                }
                if ("0".equals(scannerRoleBean.status)) {
                    initPopup();
                }
            }
        } else if (129 == command) {
            // A non-empty errorType keeps the previous dataList and shows the server message
            // instead.
            super.onReqSuccess(command, value);
            if (TextUtils.isEmpty(value.errorType)) {
                dataList = (List) value.data;
            } else {
                ToastUtils.showCenterToast(value.message);
            }
        }
    }

    @Override
    public void onReqFailure(int command, HttpException e, String msg) {
        // A failed banner request still ends the pull refresh.
        if (command == 68) {
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
        }
        // A failed bill request re-sets each ticker from its own text, which keeps the figures
        // shown and turns an empty ticker into its default. Polling then goes on, so one failure
        // does not stop the loop.
        if (command == 66) {
            //账单信息,刷新失败继续轮询
            setTranAmt(mTvTranAmt.getText());
            setTranCount(mTvTranCount.getText());
            setAddMemberCount(mTvAddMemberCount.getText());
            sendHander();
        } else if (89 == command) {
            LogUtils.logDebugTag(TAG, "获取商户智慧营销状态信息失败");
        }
    }

    /**
     * 账单数据处理，更新今日交易数据与实时报表
     */
    private void initBill(HomeBill homeBill) {
        // Keeps the bill for PUSH_DATA redraws. A null bill skips every figure and falls through
        // to the empty-list state with the default text.
        this.currentHomeBill = homeBill;
        String empty = "";
        if (homeBill != null) {
            // BillHelper.processBill runs on the full list before it is cut. The home page then keeps
            // only the first 4 transactions; a list of 9 becomes items 0 to 3.
            BillHelper.processBill(homeBill);
            if (homeBill.tranList.size() > 4) {
                homeBill.tranList = homeBill.tranList.subList(0, 4);
            }
            // Missing counts show 0 and missing amounts 0.00. The bill's resultTip becomes the
            // empty-list text when there are no transactions.
            String mEmptyCount = mActivity.getResources().getString(R.string._0);
            String mEmptyAmt = mActivity.getResources().getString(R.string._0_00);
            empty = homeBill.resultTip;
            // The amount is rounded to 2 decimals through MoneyUtils before it is shown.
            String tranAmt = MoneyUtils.formatScale(2, homeBill.tranAmt);

            String tranCount = homeBill.tranCount;
            String newMemberNumber = homeBill.getNewMemeberNum();
            String storedVal = homeBill.getCreditAmt();
            String consumeVal = homeBill.getMarketingAmt();

            //总交易额，总交易笔数
            setTranAmt(tranAmt);
            setTranCount(tranCount);
            setAddMemberCount(TextUtils.isEmpty(newMemberNumber) ? mEmptyCount : newMemberNumber);

            //智慧营销
            setSmartMarketData(storedVal, consumeVal);
            //进行中
            setDoingNum(homeBill.doingNum);
            //已完成
            setFinishNum(homeBill.finishNum);
            //待核销
            String paddingWhittleOf = homeBill.getVerifyTicNum();
            mTvValueYj.setText(TextUtils.isEmpty(paddingWhittleOf) ? mEmptyCount : paddingWhittleOf);
            //核销撤销
            String revokeCount = homeBill.getRevokeNum();
            mTvValueCX.setText(TextUtils.isEmpty(revokeCount) ? mEmptyCount : revokeCount);
            // 报表数据
            if (mReportBeans != null) {
                if (mReportBeans.size() == 6) {
                    HomeReport homeReport = new HomeReport();
                    homeReport.positiveTradeAmount = homeBill.tranAmt;
                    homeReport.tradeDate = DateUtils.formatNow("MM-dd");
                    mReportBeans.add(homeReport);
                    setData(mReportBeans);
                } else if (mReportBeans.size() == 7) {
                    HomeReport homeReport = mReportBeans.get(mReportBeans.size() - 1);
                    homeReport.positiveTradeAmount = homeBill.tranAmt;
                    homeReport.tradeDate = DateUtils.formatNow("MM-dd");
                    setData(mReportBeans);
                }
            } else {
                // No report yet, so today's point is held in currentDayBill for setData to append
                // when the 6-day report arrives.
                currentDayBill = new HomeReport();
                currentDayBill.positiveTradeAmount = homeBill.tranAmt;
                currentDayBill.tradeDate = DateUtils.formatNow("MM-dd");
            }
        }

        // A non-empty list hides the empty text and the report remark. An empty list shows the
        // remark and the empty text, using resultTip when the bill gave one.
        if (homeBill != null && homeBill.tranList.size() > 0) {
            tranList.clear();
            tranList.addAll(homeBill.tranList);
            billAdapter.notifyDataSetChanged();
            mTvEmptyBillView.setVisibility(View.INVISIBLE);
            mTvReportMsg.setVisibility(View.INVISIBLE);
        } else {
            tranList.clear();
            billAdapter.notifyDataSetChanged();
            mTvReportMsg.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(empty)) {
                mTvEmptyBillView.setText(mActivity.getResources().getString(R.string.empty_tran_list));
            } else {
                mTvEmptyBillView.setText(empty);
            }
            mTvEmptyBillView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Restarts banner autoplay, fires a bill request at once instead of after the delay, and
     * refreshes the branch list through command 119.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (forceRefesh) {
            init();
            forceRefesh = false;
        }
        if (null != mAdBanner) {
            mAdBanner.startAutoPlay();
        }
        if (handler != null) {
            // Removing first keeps a single message 66 queued, so resuming twice does not start
            // two poll loops.
            handler.removeMessages(66);
            handler.sendEmptyMessage(66);
        }
        SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.firstPage, "");
        getStoreList();

    }

    /**
     * Stops the banner and the poll loop and cancels a running bill request; a success reply for a
     * cancelled bill request is then dropped by onReqSuccess.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mAdBanner) {
            mAdBanner.stopAutoPlay();
        }
        if (handler != null) {
            handler.removeMessages(66);
        }
        if (mTradeInfoCancelable != null && !mTradeInfoCancelable.isCancelled()) {
            mTradeInfoCancelable.cancel();
        }
        if (mShopDayVolumeCancelable != null && !mShopDayVolumeCancelable.isCancelled()) {
            mShopDayVolumeCancelable.cancel();
        }
        // Cleared so a PUSH_DATA event while paused does not redraw; the next poll sets it again.
        currentHomeBill = null;
        super.onPause();
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.firstPage, length_time);
    }

    /**
     * The command 119 reply updates the branch list and the title arrow.
     */
    private void getStoreList() {
        post(119, "");
    }

    /**
     * The command 126 reply decides the menu and assistant icons.
     */
    private void getScannerLoginRole() {
        post(126, new JSONObject());
    }

    /**
     * 获取消息通知模块主页快速信息
     */
    private void getQuickMsgList() {
        LogUtils.logError("=====================getQuickMsgList=============");
        post(102, new JSONObject());
    }

    /**
     * 消息模块显示处理
     */
    private void msgQuickViewSetData(String messageDetail1Title, String messageDetail1Data,
                                     String messageDetail2Title, String messageDetail2Data,
                                     String messageDetail1Status, String messageDetail2Status) {
        // Each row is shown only when its title is non-empty, and the empty text only when both
        // titles are empty. A status of "01" removes the trailing icon_tip drawable; any other
        // status, the empty string included, shows it.
        boolean msgNoShow = TextUtils.isEmpty(messageDetail1Title) && TextUtils.isEmpty(messageDetail2Title);
        boolean isEmptyMsg1 = TextUtils.isEmpty(messageDetail1Title);
        boolean isEmptyMsg2 = TextUtils.isEmpty(messageDetail2Title);

        mllNewMsg.setVisibility(isEmptyMsg1 ? View.GONE : View.VISIBLE);
        mTvMsgQuickOne.setText(isEmptyMsg1 ? "" : messageDetail1Title);
        mTvMsgQuickOne.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, "01".equals(messageDetail1Status) ? null : getResources().getDrawable(R.drawable.icon_tip), null);
        mTvMsgQuickOneDate.setText(isEmptyMsg1 ? "" : messageDetail1Data);
        mllNewTwoMsg.setVisibility(isEmptyMsg2 ? View.GONE : View.VISIBLE);
        mTvMsgQuickTwo.setText(isEmptyMsg2 ? "" : messageDetail2Title);
        mTvMsgQuickTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, "01".equals(messageDetail2Status) ? null : getResources().getDrawable(R.drawable.icon_tip), null);
        mTvMsgQuickTwoData.setText(isEmptyMsg2? "" : messageDetail2Data);
        mMsgQuickEmpty.setVisibility(msgNoShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 解析返回模块便于显示消息栏
     */
    private void analysisQuickMsg(ResponseBean value) {
        // A reply with an errorType leaves the strip unchanged; otherwise the first one or two
        // messages are shown.
        if (value.errorType == null) {
            MsgPage msgPage = (MsgPage) value.data;
            List<MessageDetail> messageDetailList = null;
            String messageDetailTitle1 = "";
            String messageDetailData1 = "";
            String messageDetailTitle2 = "";
            String messageDetailData2 = "";
            String messageDetailStatus1 = "";
            String messageDetailStatus2 = "";
            if (msgPage != null) {
                messageDetailList = msgPage.getContent();
            }
            // Two rows need both the page's element count and the content size to be at least 2.
            // Release times pass through DateUtils.convertDateFormat, and empty ones stay empty.
            if (msgPage != null && msgPage.getNumberOfElements() >= 2 && messageDetailList != null && messageDetailList.size() >= 2) {
                MessageDetail messageDetail1 = messageDetailList.get(0);
                MessageDetail messageDetail2 = messageDetailList.get(1);
                if (messageDetail1 != null) {
                    messageDetailTitle1 = messageDetail1.getMsgTitle();
                }
                if (messageDetail1 != null) {
                    messageDetailData1 = messageDetail1.getReleaseTime();
                }
                if (messageDetail2 != null) {
                    messageDetailTitle2 = messageDetail2.getMsgTitle();
                }
                if (messageDetail2 != null) {
                    messageDetailData2 = messageDetail2.getReleaseTime();
                }
                messageDetailData1 = TextUtils.isEmpty(messageDetailData1) ? "" : DateUtils.convertDateFormat(messageDetailData1,DateUtils.monthDayFormat,DateUtils.dateTimeFormat);
                messageDetailData2 = TextUtils.isEmpty(messageDetailData2) ? "" : DateUtils.convertDateFormat(messageDetailData2,DateUtils.monthDayFormat,DateUtils.dateTimeFormat);
                messageDetailStatus1 = messageDetail1.getReadSts();
                messageDetailStatus2 = messageDetail2.getReadSts();
                msgQuickViewSetData(messageDetailTitle1, messageDetailData1, messageDetailTitle2, messageDetailData2,messageDetailStatus1,messageDetailStatus2);
            } else if (msgPage != null && msgPage.getNumberOfElements() == 1 && messageDetailList != null && messageDetailList.size() == 1) {
                MessageDetail messageDetail = messageDetailList.get(0);
                if (messageDetail != null) {
                    messageDetailTitle1 = messageDetail.getMsgTitle();
                }
                if (messageDetail != null) {
                    messageDetailData1 = messageDetail.getReleaseTime();
                }
                messageDetailData1 = TextUtils.isEmpty(messageDetailData1) ? "" : DateUtils.convertDateFormat(messageDetailData1,DateUtils.monthDayFormat, DateUtils.dateTimeFormat);
                msgQuickViewSetData(messageDetailTitle1, messageDetailData1, messageDetailTitle2, messageDetailData2, messageDetail.getReadSts(), messageDetailStatus2);
            } else {
                msgQuickViewSetData(messageDetailTitle1, messageDetailData1, messageDetailTitle2, messageDetailData2, messageDetailStatus1, messageDetailStatus2);
            }
        }
    }

    //发送消息
    private void sendHander() {
        // Replaces any queued poll with one delayed by tranPollFrequency seconds; a value of 10
        // gives a 10000 ms delay.
        if (handler != null) {
            handler.removeMessages(66);
            handler.sendEmptyMessageDelayed(66, Applict.inst().tranPollConf.tranPollFrequency * 1000);
        }
    }


    /**
     * 线性折线图
     */
    private void initLineChartData() {
        // Sets a fixed chart style: no touch, only the left axis, with 6 labels forced from 0 to
        // 10 in steps of 2, and 7 evenly spaced x labels for the 7 daily points.
        chart.setDrawGridBackground(false);//不绘制 chart 绘图区后面的背景矩形
        chart.setNoDataText("");
        chart.setNoDataTextColor(R.color.c_999999);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false); // 设置是否可以触摸
        chart.setDragEnabled(false);// 是否可以拖拽
        chart.setScaleEnabled(false);// 是否可以缩放
        chart.setPinchZoom(false);
        YAxis leftAxis = chart.getAxisLeft();//获取左边的轴线
        leftAxis.setAxisMinimum(0f);// 设置Y轴坐标的最小值
        leftAxis.setAxisMaximum(10f);// 设置Y轴坐标的最大值
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//设置Y轴坐标值绘制在外面
        leftAxis.setLabelCount(6, true);
        leftAxis.setTextColor(Color.parseColor("#73000000"));
        leftAxis.setGridColor(Color.parseColor("#26000000"));
        leftAxis.setGridLineWidth(1.2f);
        leftAxis.setXOffset(14);
        //获取右边的轴线
        YAxis rightAxis = chart.getAxisRight();
        //设置图表右边的y轴禁用
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawAxisLine(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setLabelCount(7, true);
        xAxis.setTextColor(Color.parseColor("#73000000"));
        Legend mLegend = chart.getLegend();
        mLegend.setEnabled(false);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(int vId) {
        // Handles taps routed by view id: the main views, the bottom entries and the popup items.
        // Each branch opens its page and logs the tap.
        super.onClick(vId);
        switch (vId) {
            case R.id.assistant:
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "AI助手按钮");
                SingleFrg.setBundle(ApiConfig.UrlConstants.assistantUrl).putString("status_bar_color", "#D7E3F8");
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.assistantUrl), true);
                break;
            case R.id.smart_left_container:
            case R.id.smart_right_container:
                // Both smart-marketing halves open SmartMarketAct; only the logged label differs.
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, SensorsEventTracker.smartMarketing, vId == R.id.smart_left_container ? "储值金额" : "核销金额");
                startActivity(SmartMarketAct.class);
                break;
            case R.id.title:
                // Opens the branch picker only for multi-store users with more than one branch,
                // passing the current merchant as pageData. The choice comes back through the
                // SELECT_HOME_CHAIN_STORE event.
                boolean isShowStoreStruct = ListenModeManager.getInstance().hasMultiStore();
                if (isShowStoreStruct && lsStoreBeans != null && lsStoreBeans.size() > 1) {
                    Bundle data = new Bundle();
                    UserInfo.BranchBox branchBox = new UserInfo.BranchBox();
                    branchBox.mno = Applict.inst().getUserInfo().blindMnoOfToken;
                    branchBox.merName = Applict.inst().getUserInfo().blindMnoOfTokenMerName;
                    data.putSerializable("pageData", branchBox);
                    data.putInt("fragment_extra", LSStoreListFrg.PAGE_TYPE_SELECT_FD);
                    FrgActivity.start(getContext(), LSStoreListFrg.class.getName(), data);
                }

                break;
            case R.id.tv_report:
            case R.id.ll_report:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.reportUrl), true);
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "生意报表");
                break;
            case R.id.iv_bill_click:
            case R.id.tv_bill:
            case R.id.ll_now_bill:
                startToBill();
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "实时账本");
                break;
            case R.id.iv_menu:
                // The popup exists only after command 126 allowed the menu.
                if (pw != null) {
                    pw.showAsDropDown(mIvMenu);
                }
                break;
            case R.id.btn_pay:
                FrgActivity.start(mActivity, ScanCashierFrg.class.getName(), "收款", null);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "收款");
                break;

            //员工管理
            case R.id.item_1:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.staffUrl), true);
                SensorsEventTracker.getInstance().trackTabClick("员工管理");
                break;
            //收款设备
            case R.id.item_2:
                FrgActivity.start(mActivity, MyReceiptCodeFrg.class.getName(), null);
                SensorsEventTracker.getInstance().trackTabClick("收款设备");
                break;
            //门店管理
            case R.id.item_3:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.storeUrl), true);
                SensorsEventTracker.getInstance().trackTabClick("门店管理");
                break;
            //结算记录
            case R.id.item_4:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.settlementUrl), true);
                SensorsEventTracker.getInstance().trackTabClick("结算记录");
                break;
            //智慧经营
            case R.id.rel_item5:
                goToSmartAct();
                SensorsEventTracker.getInstance().trackTabClick("智慧经营");
                break;
            // Asks another screen, over the event bus, to switch to the message tab.
            case R.id.rel_msg_quick:
                // 消息模块
                postEvent("切换到消息tab", "MSG_QUICK_SWITCH_MESSAGE_TAG");
                break;
            // Popup item that opens softUrl; the popup is dismissed after the page starts.
            case R.id.ll_soft:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.softUrl), true);
                if (pw != null) {
                    pw.dismiss();
                }
                break;
            // Popup item that opens CaptureActivity with FRM_CODE_SCAN_LOGIN and then closes the
            // popup.
            case R.id.ll_scan_code:
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                intent.putExtra("frm", CaptureActivity.FRM_CODE_SCAN_LOGIN);
                startActivity(intent);
                AnalyticsUtils.onEvent(mActivity, "SYT_Scan_ClickCollection");
                if (pw != null) {
                    pw.dismiss();
                }
                break;
            // One tap logs two module clicks and opens the report page.
            case R.id.ll_today_trade:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.reportUrl), true);
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "今日交易金额");
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "今日营业额模块");
                break;
            default:
                break;
        }
    }

    /**
     * 销毁时移除所有待处理消息
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With the handler gone, sendHander and onResume skip scheduling for any reply that
            // lands after destroy.
            handler = null;
        }
        super.onDestroy();
    }

    private void goToSmartAct() {
        startActivity(new Intent(mActivity, SmartManageAct.class));
    }

    /**
     * Builds the drop-down menu from menu_popup_home. It is focusable and outside-touchable, so a
     * tap outside closes it, and its items go to onClick(int).
     */
    private void initPopup() {
        View view = getLayoutInflater().inflate(R.layout.menu_popup_home, null);
        pw = new PopupWindow();
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setContentView(view);
        View tvScanCodeHome = view.findViewById(R.id.ll_scan_code);
        View bg = view.findViewById(R.id.iv_bg);
        View ll_soft = view.findViewById(R.id.ll_soft);
        tvScanCodeHome.setOnClickListener(this);
        ll_soft.setOnClickListener(this);
        // The software item is shown only for roleId "1" with no storeId.
        boolean isH5SoftWare = "1".equals(user.roleId) && TextUtils.isEmpty(user.storeId);
        if (isH5SoftWare) {
            ll_soft.setVisibility(View.VISIBLE);
        } else {
            ll_soft.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = bg.getLayoutParams();
        // The background height follows the number of rows: 95 dp with the software item and 65 dp
        // without it.
        layoutParams.height = DensityUtils.dpToPx(mActivity, isH5SoftWare ? 95 : 65);
    }

    /**
     * Attaches the shared tab listener.
     */
    private void setTabLayout() {
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Shared tab listener. The selected tab's text is bolded and its tag picks which of the three
     * panels is visible, so every tab must carry a TextView custom view, as the three addTab
     * methods set.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        @SensorsDataInstrumented
        public void onTabSelected(TabLayout.Tab tab) {
            ((TextView) tab.getCustomView()).getPaint().setFakeBoldText(true);
            // tabA shows ly_scan_code, tabB shows mLySmartMarket and tabC shows mllContainerTGHX,
            // hiding the other two each time. These views come from the inflated stubs, which must
            // be inflated before any tab is added.
            String tag = (String) tab.getTag();
            if ("tabA".equals(tag)) {
                ly_scan_code.setVisibility(View.VISIBLE);
                mLySmartMarket.setVisibility(View.GONE);
                mllContainerTGHX.setVisibility(View.GONE);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "扫码点单");
            } else if ("tabB".equals(tag)) {
                ly_scan_code.setVisibility(View.GONE);
                mLySmartMarket.setVisibility(View.VISIBLE);
                mllContainerTGHX.setVisibility(View.GONE);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "智慧营销");
            } else if ("tabC".equals(tag)) {
                mllContainerTGHX.setVisibility(View.VISIBLE);
                ly_scan_code.setVisibility(View.GONE);
                mLySmartMarket.setVisibility(View.GONE);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "团购核销");

            }
            LogUtils.logError("---------------select" + tag + currentTab);
            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ((TextView) tab.getCustomView()).getPaint().setFakeBoldText(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.logError("---------------Reselected" + tab.getTag());
        }
    };

    /**
     * Index of the tab selected before the last rebuild; -1 when none was selected.
     */
    private int currentTab = 0;

    private void startToBill() {
        Intent intent = new Intent(getActivity(), BillContainerActivity.class);
        intent.putExtra("from",SensorsEventTracker.firstPage);
        startActivity(intent);
    }

    /**
     * Stores the report list as the chart's list, tops up a 6-day list with today's point, then
     * plots each day's positiveTradeAmount at its index. Each amount must parse as a float, or
     * Float.valueOf throws.
     */
    private void setData(List<HomeReport> mReportBeens) {
        mReportBeans = mReportBeens;
        //不足7天时补上今日数据
        if (mReportBeens != null && mReportBeens.size() == 6) {
            if (currentDayBill == null) {
                currentDayBill = new HomeReport();
                currentDayBill.positiveTradeAmount = "0";
                currentDayBill.tradeDate = DateUtils.formatNow("MM-dd");
            }
            mReportBeans.add(currentDayBill);
        }
        ArrayList<Entry> values = new ArrayList<>();
        YAxis leftAxis = chart.getAxisLeft();
        // The axis stays 0 to 10 while every value is below 10; any value of 10 or more hands the
        // maximum back to the chart. Amounts 2, 5 and 9 keep 0 to 10, while 2, 5 and 12 scale to
        // the data.
        leftAxis.setAxisMaximum(10f);
        for (int i = 0; i < mReportBeens.size(); i++) {
            float value = Float.valueOf(mReportBeens.get(i).positiveTradeAmount);
            values.add(new Entry(i, value));
            if (value >= 10) {
                leftAxis.resetAxisMaximum();
            }
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, "");
        set1.setColor(Color.parseColor("#2E3855"));
        set1.setLineWidth(1.5f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        // Draws a smooth horizontal bezier line without dots, values or fill.
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawFilled(false);
        set1.setDrawHorizontalHighlightIndicator(true);//是否绘制高亮的横线
        set1.setDrawVerticalHighlightIndicator(true);//是否绘制高亮的竖线

        LineData data = new LineData(set1);
        XAxis xAxis = chart.getXAxis();
        // Dates on the x axis come from the same list, so labels and points stay aligned.
        xAxis.setValueFormatter(new DateAxisFormatter(mReportBeans));
        chart.setData(data);
        chart.invalidate();

    }

    @Subscriber(tag = "REFRESH_FORCE")
    public void changedLogin(int event) {
    }

    /**
     * Reloads every section when the network event arrives.
     */
    @Subscriber(tag = "REFRESH_NET")
    private void netChanged(int event) {
        initData();
        LogUtils.logError("=====================REFRESH_NET=============");
    }

    /**
     * Redraws from the cached bill without a new request; pushes are ignored while paused because
     * the cache is cleared.
     */
    @Subscriber(tag = "PUSH_DATA")
    private void newTradeData(TransResult bean) {
        LogUtils.logInfoTag("HomeFragment", "收到推送需要刷新");
        if (currentHomeBill != null) {
            initBill(currentHomeBill);
        }
    }

    /**
     * 设置员工门店权限
     */
    private void setRoleSetting() {
        // Applies the shared permission flags to the bottom entries, the member layouts and the
        // title arrow, then rebuilds the top tabs; it runs at start and after each 120 or 122
        // reply.
        mTvEmployeesManagerTab.setVisibility(ListenModeManager.getInstance().hasStaffManage() ? View.VISIBLE : View.GONE);
        mTvCollection.setVisibility(ListenModeManager.getInstance().hasCollectEntry() ? View.VISIBLE : View.GONE);
        // Reads branches from the shared user record, which the 119, 120 and 122 replies keep up
        // to date.
        lsStoreBeans = Applict.inst().getUserInfo().branchBoxes;
        if (ListenModeManager.getInstance().hasMultiStore() && lsStoreBeans != null && lsStoreBeans.size() > 1) {
            mTvtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_more_black, 0);
        } else {
            mTvtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        mTvCollectionDeviceTab.setVisibility(ListenModeManager.getInstance().hasDeviceEntry() ? View.VISIBLE : View.GONE);
        mTvStoreManagerTab.setVisibility(ListenModeManager.getInstance().hasStoreEntry() ? View.VISIBLE : View.GONE);
        mTvSettlementHistoryTab.setVisibility(ListenModeManager.getInstance().hasSettlementEntry() ? View.VISIBLE : View.GONE);
        mRelSmartManagementTab.setVisibility(ListenModeManager.getInstance().hasSmartEntry() ? View.VISIBLE : View.GONE);
        mIvSmartManagementMark.setVisibility(ListenModeManager.getInstance().hasSmartBadge() ? View.VISIBLE : View.GONE);
        boolean isShowScanTab = ListenModeManager.getInstance().hasScanTab();
        boolean isShowWisdom = ListenModeManager.getInstance().hasSmartTab();
        boolean isMemberShow = ListenModeManager.getInstance().isMember();
        boolean isShowTuan = ListenModeManager.getInstance().hasGroupTab();
        mLayoutMember.setVisibility(isMemberShow ? View.VISIBLE : View.GONE);
        mLayoutNotMember.setVisibility(isMemberShow ? View.GONE : View.VISIBLE);


        // Remembers the selected position before clearing, so a rebuild after a reply keeps the
        // user on the same tab while that tab still exists.
        if (mTabLayout.getTabCount() != 0) {
            currentTab = mTabLayout.getSelectedTabPosition();
            mTabLayout.removeAllTabs();
            mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        }
        // The listener is attached before tabs are added. TabLayout selects the first tab added,
        // and that selection must run the listener to show its panel.
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        if (isShowScanTab) {
            addTabScanCode();
        }
        if(isShowWisdom){
            addTabSmart();
        }
        if (isShowTuan) {
            addTabHX();
        }
        int tabCount = mTabLayout.getTabCount();
        if (tabCount > 0) {
            if (mLlSmartModeContainer.getVisibility() != View.VISIBLE) {
                mLlSmartModeContainer.setVisibility(View.VISIBLE);
            }
            // Restores the earlier position only when it is still in range. Position 2 with only
            // two tabs left is skipped, and the first tab stays selected.
            if (currentTab != -1 && tabCount > currentTab) {
                TabLayout.Tab tab = mTabLayout.getTabAt(currentTab);
                ((TextView) tab.getCustomView()).getPaint().setFakeBoldText(true);
                tab.select();
                LogUtils.logError("-----select==" + tab.getTag() + currentTab);
            }
        } else {
            mLlSmartModeContainer.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "SELECT_HOME_CHAIN_STORE")
    private void chainStore(UserInfo.BranchBox bean) {
        if (bean != null) {
            // The ALL_STORE entry does not switch stores; it shows a dialog offering the report
            // page. Any other branch is selected through command 120.
            if ("ALL_STORE".equals(bean.mno)) {
                DlgUtils.showConfirmCancelDialog(getActivity(), "查看全部分店数据量较大，建议去报表查看汇总", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.reportUrl), true);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "取消", "去报表查看");
            } else {
                setSelectStore(bean.mno);
            }
        }
    }

    /**
     * Sends the chosen mno. The reply updates the user, the roles and the title, then reloads all
     * data.
     */
    private void setSelectStore(String mno) {
        JSONObject param = new JSONObject();
        try {
            param.put("mno", mno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(120, param);
    }

    /**
     * Sends command 122 with an empty body; its reply refreshes the user's menu and roles without
     * reloading data.
     */
    private void loginUserMenu() {
        post(122, new JSONObject());
    }

    /**
     * Applies a scanner-role result passed in from outside, with the same rules as the command 126
     * reply; null is ignored.
     */
    public void setScannerLoginRole(ScannerRoleBean scannerRoleBean) {
        if (scannerRoleBean != null) {
            v(R.id.iv_menu).setVisibility("0".equals(scannerRoleBean.status) ? View.VISIBLE : View.GONE);
            mIvAssistant.setVisibility("0".equals(scannerRoleBean.configStatus) ? View.VISIBLE : View.GONE);
            if ("0".equals(scannerRoleBean.configStatus)) {
                SensorsEventTracker.getInstance().trackModShow(SensorsEventTracker.firstPage, "AI助手模块");
            }
            if ("0".equals(scannerRoleBean.status)) {
                initPopup();
            }
        }
    }

    @Subscriber(tag = "UPDATE_MSG_QUICK_MESSAGE")
    public void updateMsgQuickContent(String value) {
        LogUtils.logErrorTag(TAG, "更新快讯内容：应该请求接口" + value);
        // Only a payload equal to the tag string triggers a new command 102 request.
        if ("UPDATE_MSG_QUICK_MESSAGE".equals(value)) {
            getQuickMsgList();
            isNewQuickMsg = true;
        }
    }

    /**
     * Resets the strip to its empty state without a request.
     */
    @Subscriber(tag = "NOTIFY_HOME_FRAG_QUICK_MSG_EMPTY_TAG")
    private void setMsgQuickClear(String type) {
        LogUtils.logDebugTag(TAG, "通知快讯模块，暂无新消息" + type);
        msgQuickViewSetData("", "", "", "", "", "");
    }

    private boolean isShowAddMember;
    private boolean isShowWisdom;


    /**
     * True for an admin when the given merchant status is OPENED; otherwise true only when the
     * shop status is OPENED.
     */
    private boolean getIsShowMemberWisdom(String status) {
        if (isAdmin() && MerchantSignStatus.OPENED.getCode().equals(status)) {
            return true;
        }
        return ShopSignStatus.OPENED.getCode().equals(shopSignStatus);
    }

    /**
     * Returns false only for a non-admin whose shop is NOT_OPEN; every other case returns true.
     */
    private boolean shopStatusRole() {
        if (!isAdmin()) {
            boolean isShopLogo = ShopSignStatus.NOT_OPEN.getCode().equals(shopSignStatus);
            if (isShopLogo) {
                return false;
            }
        }
        if (isAdmin()) {
            return true;
        }
        return true;
    }

    /**
     * 根据角色与签约状态设置底部功能区可见性
     */
    private void setTabVisible(boolean isShowAddMember, boolean isShowWisdom) {
        // roleId "2" or any storeId hides the settlement and store entries. The smart entry is
        // shown if any of the four flags holds, and the badge only for TO_BE_SIGNED.
        boolean isEmptyStore = TextUtils.isEmpty(user.storeId);
        if ("2".equals(user.roleId) || !isEmptyStore) {
            mTvSettlementHistoryTab.setVisibility(View.GONE);
            mTvStoreManagerTab.setVisibility(View.GONE);
        }
        boolean isShowSmart = isJxFlag || getIsShowMemberWisdom(merchantSignStatus) || isShowAddMember || isShowWisdom;
        mRelSmartManagementTab.setVisibility(isShowSmart ? View.VISIBLE : View.GONE);
        mIvSmartManagementMark.setVisibility(MerchantSignStatus.TO_BE_SIGNED.getCode().equals(merchantSignStatus) ? View.VISIBLE : View.GONE);
    }

    private void addTabScanCode() {
        selectTextView = new TextView(getActivity());
        // Applying COMPLEX_UNIT_PX returns 14 unchanged, so the tab text is set to 14 sp. The new
        // view is also kept in selectTextView, which ends up holding the last tab added.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14,
                getResources().getDisplayMetrics());
        selectTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        selectTextView.setTextColor(getResources().getColor(R.color.color_333333));
        selectTextView.getPaint().setFakeBoldText(false);
        selectTextView.setText("扫码点单");
        // The tag is what the tab listener reads to choose the panel.
        TabLayout.Tab tabA = mTabLayout.newTab();
        tabA.setTag("tabA");
        tabA.setCustomView(selectTextView);
        mTabLayout.addTab(tabA);
    }

    /**
     * Same as addTabScanCode, but tagged tabB for the mLySmartMarket panel.
     */
    private void addTabSmart() {
        selectTextView = new TextView(getActivity());
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14,
                getResources().getDisplayMetrics());
        selectTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        selectTextView.setTextColor(getResources().getColor(R.color.color_333333));
        selectTextView.getPaint().setFakeBoldText(false);
        selectTextView.setText("智慧营销");
        TabLayout.Tab tabA = mTabLayout.newTab();
        tabA.setTag("tabB");
        tabA.setCustomView(selectTextView);
        mTabLayout.addTab(tabA);
    }

    /**
     * Same as addTabScanCode, but tagged tabC for the mllContainerTGHX panel.
     */
    private void addTabHX() {
        selectTextView = new TextView(getActivity());
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14,
                getResources().getDisplayMetrics());
        selectTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        selectTextView.setTextColor(getResources().getColor(R.color.color_333333));
        selectTextView.getPaint().setFakeBoldText(false);
        selectTextView.setText("团购核销");
        TabLayout.Tab tabA = mTabLayout.newTab();
        tabA.setTag("tabC");
        tabA.setCustomView(selectTextView);
        mTabLayout.addTab(tabA);
    }


}
