/*
 * Drives the cashier home screen: the store title, an ad carousel, today's trade totals with the
 * latest trades, a food-order tab and a scan menu. initView builds the widgets, then setData and
 * every refresh call initData, which fires four tagged requests whose answers return through
 * onReqSuccess or onReqFailure keyed by tag (66 trades, 68 banner, 89 food switch, 126 scan menu).
 * The trade data is polled: each tag-66 success renders the bill and queues handler message 66,
 * and that message either fetches again or only requeues itself, depending on the polling switch.
 * onResume starts this loop after 3 s and onPause stops it, cancels the request and clears
 * currentHomeBill.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.ListPairBean;
import com.bratelio.cashier.bean.HomeBill;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.ScannerRoleBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.AdBean;
import com.bratelio.cashier.bean.TranListItem;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.activity.BillContainerActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.WebActivity;
import com.bratelio.cashier.ui.adapter.MyHomeTradeAdapter;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.widget.RoundedBitmapTransform;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;
import com.youth.banner.Banner;

import api.ApiConfig;

import eventbus.EventBusHelper;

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

import bill.BillHelper;

import com.youth.banner.loader.ImageLoader;

/**
 * 说明: 收银台首页
 */
@ContentView(R.layout.fragment_home_cashier)
@SuppressLint("NonConstantResourceId")
public class HomeCashierFragment extends BaseFrg {

    @ViewInject(R.id.home_banner)
    private Banner mBanner;                             // 轮播图
    @ViewInject(R.id.title)
    private TextView mTvTitle;                          // 门店名称
    @ViewInject(R.id.iv_menu)
    private ImageView mIvMenu;                          // 菜单栏

    @ViewInject(R.id.recycle_view)
    private RecyclerView mRecycleView;                  // 首页账本
    @ViewInject(R.id.tv_empty_bill)
    private TextView mTvEmptyBill;                      // 首页账本暂无数据
    @ViewInject(R.id.ll_bill)
    private LinearLayout mLlBill;                       // 首页账本

    @ViewInject(R.id.ll_sk)
    private LinearLayout mLlSk;                         // 首页-快速收银

    private LinearLayout mLlTodayTrade;                 // 今日交易容器
    private LinearLayout mLlTranDesc;                     // 交易描述布局
    private TextView mTvFoodDesc;                        // 美食订单的文字描述
    @ViewInject(R.id.fl_tab_a)
    private FrameLayout mFlTabA;                        // 实时账本
    @ViewInject(R.id.fl_tab_b)
    private FrameLayout mFlTabB;                        // 美食订单
    private TickerView mTvTranAmt;                        // 今日交易总额
    private TickerView mTvTranCount;                      // 今日成功交易笔数
    private TickerView mTvFoodNum;                         // 美食订单：进行中数量
    @ViewInject(R.id.ll_order)
    private LinearLayout mLlOrder;                           // 美食订单
    @ViewInject(R.id.ll_tab_layout)
    private LinearLayout mLlTabLayout;                      // 包裹实时账本和美食订单两个按钮

    @ViewInject(R.id.vs_home_top)
    private ViewStub viewStub;                          // 首页顶部容器

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout mRefreshLayout;          // 下啦刷新控件

    private List<AdBean> mBannerDataList;               // banner数据源
    private ArrayList<TranListItem> mHomeBillDataList;  // 账本数据源
    private MyHomeTradeAdapter myHomeTradeAdapter;      // 账本适配器

    /**
     * Handle of the latest trade request (tag 66); once it reports cancelled, onReqSuccess drops
     * responses and onReqFailure skips the retry.
     */
    private Callback.Cancelable cancelable;
    HomeBill currentHomeBill;                   // 保留最新的首页账本数据给其他地方使用
    /**
     * Cancelled in onPause together with cancelable whenever it is set and still running.
     */
    private Callback.Cancelable mShopDayVolumeCancelable;

    /**
     * Last banner payload from request 68; only its L1 list is put into the carousel.
     */
    private ListPairBean bannerBean;

    /**
     * Holds the fragment through a WeakReference so messages still queued after the fragment is
     * gone do not keep it in memory; a cleared reference makes every message a no-op.
     */
    private static class MyHandler extends Handler {
        WeakReference<HomeCashierFragment> reference;

        public MyHandler(HomeCashierFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (reference == null) {
                return;
            }
            HomeCashierFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }
            // With the polling switch on, message 66 starts a new trade request and the next
            // message is queued by refeshHomeData when it succeeds; with the switch off, nothing
            // is fetched and the timer simply re-arms itself.
            if (msg.what == 66) {
                if (Applict.inst().tranPollConf.tranPollSwitch) {
                    // 轮询开启
                    fragment.initTradeInfo();
                } else {
                    // 轮询关闭，只发送下一次
                    removeMessages(66);
                    // Frequency is in seconds, so a value of 5 re-arms the check after 5000 ms.
                    sendEmptyMessageDelayed(66, Applict.inst().tranPollConf.tranPollFrequency * 1000);
                }
            }
        }
    }


    /**
     * Reused by onReqSuccess (menu, mall checks) and onDestroy; set to null there, which also
     * makes refeshHomeData and onResume skip scheduling.
     */
    private MyHandler handler;
    private PopupWindow pw;
    /**
     * Taken once in initView; mallAuth, roleId and storeId are later read from this object.
     */
    private UserInfo user;

    @Override
    public void initView() {
        super.initView();
        // Created first so that later lifecycle callbacks always find a handler to schedule on.
        handler = new MyHandler(this);
        user = Applict.inst().getUserInfo();
        LogUtils.logError("用户信息11--" +user.merchantName);
        mTvTitle.setText(user.storeName);
        // 如果有商城，则加载商城布局
        viewStub.setLayoutResource("1".equals(user.mallAuth) ? R.layout.vs_home_mall_top : R.layout.vs_home_no_mall_top);
        // Must run before the getView lookups below, because the ticker views and trade layouts
        // live inside the layout chosen for this stub.
        viewStub.inflate();
        // 交易信息
        mTvTranAmt = (TickerView) getView(R.id.tranAmt);
        // The number character list lets the ticker roll digits between old and new values; the
        // same setup is repeated for the count and food ticker.
        mTvTranAmt.setCharacterLists(TickerUtils.provideNumberList());
        mTvTranAmt.setAnimationDuration(500L);
        mTvTranAmt.setAnimationInterpolator(new LinearInterpolator());
        mTvTranAmt.setGravity(Gravity.START);
        mTvTranAmt.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
        mTvTranCount = (TickerView) getView(R.id.tranCount);
        mTvTranCount.setCharacterLists(TickerUtils.provideNumberList());
        mTvTranCount.setAnimationDuration(500L);
        mTvTranCount.setAnimationInterpolator(new LinearInterpolator());
        mTvTranCount.setGravity(Gravity.START);
        mTvTranCount.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
        mTvFoodNum = (TickerView) getView(R.id.foodNum);
        mTvFoodNum.setCharacterLists(TickerUtils.provideNumberList());
        mTvFoodNum.setAnimationDuration(500L);
        mTvFoodNum.setAnimationInterpolator(new LinearInterpolator());
        mTvFoodNum.setGravity(Gravity.START);
        mTvFoodNum.setPreferredScrollingDirection(TickerView.ScrollingDirection.ANY);
        mLlTodayTrade = (LinearLayout) getView(R.id.ll_today_trade);
        mLlTranDesc = (LinearLayout) getView(R.id.ll_tran_desc);
        mTvFoodDesc = (TextView) getView(R.id.tv_food_desc);

        // 设置banner
        mBanner.setBannerStyle(4);
        mBannerDataList = new ArrayList<>();
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object imagePath, ImageView imageView) {
                // Each image object is an AdBean, because setImages is always given
                // mBannerDataList; corners are rounded by 4 dp converted to pixels.
                RoundedBitmapTransform cornerTransform = new RoundedBitmapTransform(
                        getContext(),
                        DensityUtils.dp2px(getContext(), 4.0F)
                );
                Glide.with(getActivity()).load(((AdBean) imagePath).adPicUrl)
                        .asBitmap().transform(cornerTransform).into(imageView);
            }
        });
        mBanner.setIndicatorGravity(6);
        // 初始化下啦刷新
        CashierRefreshHeader smartRefreshHeader = new CashierRefreshHeader(mActivity);
        smartRefreshHeader.setPrimaryColors(Color.parseColor("#FFF7CF"));
        mRefreshLayout.setRefreshHeader(smartRefreshHeader);
        mRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reruns all four home requests; onReqSuccess and onReqFailure end the
        // spinner on the first response of any type.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> initData());

        // 初始化账本
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            // Returning false stops the list from scrolling itself, so the whole page scrolls
            // inside the refresh layout instead; nested scrolling is turned off below for the same
            // reason.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is given this same list object, so refeshHomeData edits it in place and only
        // has to call notifyDataSetChanged.
        mHomeBillDataList = new ArrayList<>();
        myHomeTradeAdapter = new MyHomeTradeAdapter(mHomeBillDataList, getContext());
        mRecycleView.setAdapter(myHomeTradeAdapter);
        mRecycleView.setNestedScrollingEnabled(false);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setFocusable(false);
    }

    /**
     * 初始化下拉菜单
     */
    private void initPopup() {
        // Built only when request 126 reports status "0"; until then pw stays null and the menu
        // click does nothing.
        View view = getLayoutInflater().inflate(R.layout.menu_popup_home, null);


        pw = new PopupWindow();
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setContentView(view);

        View llScanCode = view.findViewById(R.id.ll_scan_code);  // 扫一扫
        View llSoft = view.findViewById(R.id.ll_soft);
        // Both entries are routed to onClick, which dismisses the popup after starting their
        // screens.
        llScanCode.setOnClickListener(this);
        llSoft.setOnClickListener(this);
        // roleId为1且没有门店时，显示llSoft入口，并加高背景
        View iv_bg = view.findViewById(R.id.iv_bg);
        // Example: roleId "1" with an empty storeId makes this true, showing the llSoft entry;
        // roleId "2", or any store set, hides it.
        boolean roleId = "1".equals(user.roleId) && TextUtils.isEmpty(user.storeId);
        llSoft.setVisibility(roleId?View.VISIBLE:View.GONE);
        ViewGroup.LayoutParams layoutParams = iv_bg.getLayoutParams();
        // Picks a 95 dp background height when the extra entry shows and 65 dp when it is hidden.
        layoutParams.height= DensityUtils.dp2px(mActivity,roleId?95:65);
    }

    private void getScannerLoginRole() {
        // The answer is handled in onReqSuccess case 126, which toggles the menu icon.
        post(126, new JSONObject());
    }


    @Override
    public void setData() {
        super.setData();
        initData();
    }

    private void initData() {
        // The four requests run independently; no step waits for another, and each answer is
        // matched by its tag in onReqSuccess.
        initTradeInfo();
        initBanner();
        getFoodViewStatus();
        getScannerLoginRole();
    }

    private void initBanner() {
        // Asks for both the L1 and L2 ad slots; only L1 is shown in the carousel.
        JSONArray codes = new JSONArray();
        codes.put("L1");
        codes.put("L2");
        JSONObject params = new JSONObject();
        try {
            params.put("codes", codes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other requests, this one sends the JSON as a string body through postForWeb.
        postForWeb(68, params.toString());
    }

    private void getFoodViewStatus() {
        post(89, new JSONObject());  // 获取美食开关状态
    }

    /**
     * 获取交易信息
     */
    private void initTradeInfo() {
        // Keeps the handle so onPause can cancel it and the response callbacks can tell whether it
        // was cancelled.
        cancelable = get(66, null);
    }

    @Override
    public void setEvents() {
        super.setEvents();
        initEventBus();
        // banner广告点击
        mBanner.setOnBannerListener(position -> {
            // The position is used as an index into mBannerDataList, the same list given to
            // setImages, so both stay in step.
            AdBean adBean = mBannerDataList.get(position);
            if (adBean != null && !TextUtils.isEmpty(adBean.jumpLink)) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("fragment_extra", new String[]{adBean.jumpLink});
                // Opens the ad link in a web page; the last argument is true when the link
                // contains "AYHideNav".
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", bundle,adBean.jumpLink.contains("AYHideNav"));
            }
        });
        // Clicks on all these views arrive in onClick(int) by view id.
        setOnClickListeners(
                mLlBill, mLlSk, mLlTodayTrade,mFlTabA, mFlTabB, mLlOrder, mTvFoodNum, mTvFoodDesc, mTvTranAmt, mLlTranDesc, mIvMenu
        );

        // Banner 切换
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last reported page so selecting the same page again is not tracked
            // twice.
            long lastPosition = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != lastPosition) {
                    // Pages are reported one-based: position 0 is sent as "1", together with that
                    // ad's uuid.
                    SensorsEventTracker.getInstance().trackBannerShow(SensorsEventTracker.firstPage,
                            "banner", String.valueOf(position + 1),mBannerDataList.get(position).uuid);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Subscriber(tag = "REFRESH_NET")
    private void netChanged(int wifi) {
        // A network change reloads everything, just like pull-to-refresh.
        initData();
    }

    @Subscriber(tag = "PUSH_DATA")
    private void newTradeData(TransResult pushData) {
        LogUtils.logError("新交易");
        // A pushed trade does not fetch anything; it re-renders the cached bill and restarts the
        // poll timer.
        refeshHomeData();
    }

    /**
     * 更新展示最新数据
     */
    private void refeshHomeData() {
        // Null before the first tag-66 success and after onPause, so pushes arriving then are
        // ignored.
        if (currentHomeBill == null) {
            return;
        }

        // Read before BillHelper.processBill runs, so the empty-list text uses the tip as it
        // arrived in the response.
        String resultTip = currentHomeBill.resultTip;
        BillHelper.processBill(currentHomeBill);

        mTvTranCount.setText("" + currentHomeBill.tranCount);
        mTvTranAmt.setText(MoneyUtils.formatScale(2, currentHomeBill.tranAmt));

        mTvFoodNum.setText(String.valueOf(currentHomeBill.doingNum));

        // 今日交易如果超过15条，只保留前15条
        if (currentHomeBill.tranList.size() > 15) {
            // Example: with 20 trades, subList(0, 15) keeps the entries at indices 0 to 14.
            currentHomeBill.tranList = currentHomeBill.tranList.subList(0, 15);
        }
        // Refilled in place rather than replaced, because the adapter holds this list object.
        mHomeBillDataList.clear();
        mHomeBillDataList.addAll(currentHomeBill.tranList);
        if (mHomeBillDataList.size() > 0) {
            mTvEmptyBill.setVisibility(View.GONE);
        } else {
            // With no trades, the server tip is shown if present, otherwise the default empty-list
            // string.
            if (TextUtils.isEmpty(resultTip)) {
                mTvEmptyBill.setText(mActivity.getResources().getString(R.string.empty_tran_list));
            } else {
                mTvEmptyBill.setText(resultTip);
            }
            mTvEmptyBill.setVisibility(View.VISIBLE);
        }
        myHomeTradeAdapter.notifyDataSetChanged();

        if (handler != null) {
            // Removing first keeps one pending poll at a time; with a frequency of 10 the next
            // poll fires after 10000 ms.
            handler.removeMessages(66);
            // 每次定时时间根据轮询配置决定
            handler.sendEmptyMessageDelayed(66,
                    Applict.inst().tranPollConf.tranPollFrequency * 1000);
        }
    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        switch (viewId) {
            // The amount ticker, the trade description row and the bill row all open the bill
            // screen with the same tracking.
            case R.id.tranAmt:
            case R.id.ll_tran_desc:
            case R.id.ll_bill: // 账本
                Intent intent = new Intent(getActivity(), BillContainerActivity.class);
                intent.putExtra("from", SensorsEventTracker.firstPage);
                startActivity(intent); // 账本
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "实时账本");
                break;
            case R.id.ll_sk: // 快速收款
                FrgActivity.start(mActivity, ScanCashierFrg.class.getName(), "收款", null);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.firstPage, "收款");
                break;
            case R.id.ll_today_trade:
                // The food ticker is visible only while tab 1 is selected, so the today area opens
                // food orders on that tab and the bill screen otherwise.
                if (mTvFoodNum.getVisibility() == View.VISIBLE){
                    Intent intentFood = new Intent(getActivity(),WebActivity.class);
                    intentFood.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.UrlConstants.FOOD_ORDER_URL);
                    startActivity(intentFood);
                }else {
                    Intent intentDefault = new Intent(getActivity(), BillContainerActivity.class);
                    intentDefault.putExtra("from", SensorsEventTracker.firstPage);
                    startActivity(intentDefault); // 账本
                    SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.firstPage, "实时账本");
                }
                break;
            case R.id.fl_tab_a: // 实时账本
                setSelectTab(0);
                break;
            case R.id.fl_tab_b: // 美食订单
                setSelectTab(1);
                break;
            case R.id.ll_order:
            case R.id.foodNum:
            case R.id.tv_food_desc:
                Intent intent1 = new Intent(getActivity(),WebActivity.class);
                intent1.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.UrlConstants.FOOD_ORDER_URL);
                startActivity(intent1);
                break;
            case R.id.iv_menu:// 菜单
                // pw is null until request 126 returns status "0".
                if (pw != null) {
                    pw.showAsDropDown(mIvMenu);
                }
                break;
            case R.id.ll_scan_code: // 扫一扫
                Intent intentScanner = new Intent(mActivity, CaptureActivity.class);
                intentScanner.putExtra("frm", CaptureActivity.FRM_CODE_SCAN_LOGIN);
                startActivity(intentScanner);
                // The scan screen is opened in login-scan mode and the event is recorded before
                // the popup closes.
                AnalyticsUtils.onEvent(mActivity,"SYT_Scan_ClickCollection");
                if (pw != null) {
                    pw.dismiss();
                }
                break;
            case R.id.ll_soft:
                FrgActivity.start(mActivity, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.SOFT_URL),true);
                if (pw != null) {
                    pw.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReqSuccess(int type, ResponseBean responseBean) {
        super.onReqSuccess(type, responseBean);
        // Every response type ends an active pull-to-refresh, whether or not it is the trade
        // request.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }

        // Once the trade request has been cancelled in onPause, responses of every type are
        // dropped here, not only tag 66.
        if (cancelable != null && cancelable.isCancelled()) {
            return;
        }

        switch (type) {
            case 68: // 获取首页顶部banner数据
                if (responseBean.reqSuccess()) {
                    mBannerDataList.clear();
                    bannerBean = ((ListPairBean) responseBean.data);
                    if (bannerBean.L1 != null && bannerBean.L1.size() > 0) {
                        mBannerDataList.addAll(bannerBean.L1);
                    }
                    // One empty title per image keeps the title and image lists the same length.
                    List<String> titles = new ArrayList<>();
                    for (int i = 0; i < mBannerDataList.size(); i++) {
                        titles.add("");
                    }
                    mBanner.setBannerTitles(titles);
                    mBanner.setImages(mBannerDataList);
                    mBanner.start();
                }
                break;
            case 66: // 首页交易信息&账本
                // Cached so pushed trades can re-render without a new request; refeshHomeData also
                // re-arms the poll.
                currentHomeBill = ((HomeBill) responseBean.data);
                refeshHomeData();
                break;
            case 89:
                LogUtils.logDebugTag(TAG, "获取商户智慧营销状态信息成功");
                // Without an error, a present config with the food switch on shows the tabs; a
                // missing config hides them like a switch that is off.
                if (responseBean.errorType == null) {
                    JxConfigBean jxConfigBean = ((JxConfigBean) responseBean.data);
                    if (jxConfigBean != null) {
                        if (jxConfigBean.isMnoFoodSwitch()) {
                            setFoodViewStatus(true);
                        } else {
                            setFoodViewStatus(false);
                        }
                    } else {
                        setFoodViewStatus(false);
                    }
                } else {
                    ToastUtils.showCenterToast(responseBean.message);
                }
                break;
            case 126:
                if (responseBean != null) {
                    ScannerRoleBean scannerRoleBean = (ScannerRoleBean) responseBean.data;
                    // 0：显示，其他：不显示
                    mIvMenu.setVisibility("0".equals(scannerRoleBean.status) ? View.VISIBLE : View.GONE);
                    if ("0".equals(scannerRoleBean.status)) {
                        // Runs on each successful answer, so every refresh replaces the popup with
                        // a fresh one.
                        initPopup();
                    }
                }
                break;
        }
    }

    /**
     * 设置美食tab显示隐藏状态
     *
     * @param show 是否显示美食tab
     */
    private void setFoodViewStatus(boolean show) {
        if (show) {
            mLlTabLayout.setVisibility(View.VISIBLE);
            // Showing the tabs always resets the selection to the live bill tab.
            setSelectTab(0);
        } else {
            // Without the food feature, only the bill list stays visible.
            mLlTabLayout.setVisibility(View.GONE);
            mLlOrder.setVisibility(View.GONE);
            mLlBill.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置tab的选中状态
     *
     * @param index 选中的tab下标
     */
    private void setSelectTab(int index) {
        // Each tab child is taken to be a FrameLayout holding the underline at index 0 and the
        // TextView at index 1.
        for (int i = 0; i < mLlTabLayout.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) mLlTabLayout.getChildAt(i);
            View bottomLine = child.getChildAt(0);
            TextView tvTab = (TextView) child.getChildAt(1);
            TextPaint paint = tvTab.getPaint();
            if (index == i) {
                paint.setFakeBoldText(true);
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                paint.setFakeBoldText(false);
                bottomLine.setVisibility(View.INVISIBLE);
            }
            // Changing the Paint alone does not redraw the text, so invalidate forces the bold
            // change to show.
            tvTab.invalidate();
        }

        // Tab 0 shows the bill list with the amount ticker; tab 1 swaps in the food order area and
        // the running food count.
        if (index == 0) {
            mLlOrder.setVisibility(View.GONE);
            mLlBill.setVisibility(View.VISIBLE);
            mTvTranAmt.setVisibility(View.VISIBLE);
            mTvFoodNum.setVisibility(View.GONE);
            mTvFoodDesc.setVisibility(View.GONE);
            mLlTranDesc.setVisibility(View.VISIBLE);
        } else {
            mLlOrder.setVisibility(View.VISIBLE);
            mLlBill.setVisibility(View.GONE);
            mTvTranAmt.setVisibility(View.GONE);
            mTvFoodNum.setVisibility(View.VISIBLE);
            mTvFoodDesc.setVisibility(View.VISIBLE);
            mLlTranDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReqFailure(int type, HttpException ex, String result) {
        super.onReqFailure(type, ex, result);
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }
        // A failed trade request is retried after 3 s unless it was cancelled; failures of other
        // tags are not retried.
        if (type == 66) {
            if (cancelable != null && cancelable.isCancelled()) {
                return;
            }
            handler.removeMessages(66);
            // 重试间隔时间为3s
            handler.sendEmptyMessageDelayed(66, 3000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.firstPage, "");
        // The carousel only auto-plays while the page is resumed; onPause stops it again.
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
        if (handler != null) {
            // Clearing both messages first avoids duplicates after repeated resumes; polling
            // restarts 3 s later.
            handler.removeMessages(81);
            handler.removeMessages(66);
            handler.sendEmptyMessageDelayed(66,3000L);
            // Message 81 is queued only for users whose mallAuth is "1".
            if ("1".equals(user.mallAuth)) {
                handler.sendEmptyMessageDelayed(81, 3000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.firstPage, length_time);
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
        if (handler != null) {
            handler.removeMessages(66);
            handler.removeMessages(81);
        }

        // Cancelling the trade request makes both response callbacks ignore its result.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        if (mShopDayVolumeCancelable != null && !mShopDayVolumeCancelable.isCancelled()) {
            mShopDayVolumeCancelable.cancel();
        }
        // Cleared so pushed trades do nothing until the next tag-66 success after resuming.
        currentHomeBill = null;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing every pending message and dropping the handler stops the polling loop for
            // good.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Unregisters this fragment from the event bus subscriptions it listens to (REFRESH_NET,
        // PUSH_DATA, REFRESH_FORCE).
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscriber(tag = "REFRESH_FORCE")
    public void changedLogin(int loginType) {
        init();
    }

}
