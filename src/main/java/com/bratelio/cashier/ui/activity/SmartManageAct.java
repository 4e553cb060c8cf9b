/*
 * Builds a screen of marketing and store-management entry points whose sections, banner slides and
 * coupon grid are shown or hidden from server replies, and routes each tap to a web page, the
 * scanner or another screen. Each onResume sends request 90 for the module switches and request
 * 129 for the per-platform coupon list, and onReqSuccess dispatches every reply by its request
 * code; the 90 reply itself sends request 146 when the invoice module is on. Replies fill shared
 * fields (the sign statuses, mnoFoodSwitch, invoiceStatus and the adapter's list) that the click
 * handlers read later, so what a tap does depends on which replies have already arrived. Banner
 * auto-play runs between onResume and onPause.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ElectronInvoiceBean;
import com.bratelio.cashier.bean.JumpLinkBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.PoiMatchResultBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UrlBean;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.adapter.CouponAdapter;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.youth.banner.Banner;

import api.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

import enums.MerchantSignStatus;
import enums.ShopSignStatus;

import com.youth.banner.loader.ImageLoader;
import com.youth.banner.listener.OnBannerListener;

/**
 * @description: 智能营销
 */
public class SmartManageAct extends ToolsBarActivity {

    private RelativeLayout mRelSmartManageTab;

    private RelativeLayout mRelMemberManageTab;

    private ImageView mIvIconSign;

    /**
     * Copied from the request 90 reply; when true, the five cells in onClick open the MNO pages
     * instead of FOOD_WEB_URL pages built with query text.
     */
    private boolean mnoFoodSwitch;

    /**
     * Starts as NOT_SIGNED until a request 90 reply carries a non-empty mall switch or the
     * MERCHANT_SIGN_STATUS_OPEN_TAG event sets OPENED; the smart-marketing tab click branches on
     * it.
     */
    private String merchantSignStatus = MerchantSignStatus.NOT_SIGNED.getCode();
    /**
     * Starts as NOT_OPEN and is replaced by the market status from the request 90 reply; it is
     * only consulted for users who are neither admin nor main shop.
     */
    private String shopSignStatus = ShopSignStatus.NOT_OPEN.getCode();

    private Group mGroupSmart, mGroupFood, mGroupCoupon, mGroupSD, mGroupInvoice;

    /**
     * Backing list shared with couponAdapter, so it is cleared and refilled in place on a 129
     * reply rather than replaced; the verify-record and scan branches also read it.
     */
    private List<PoiMatchResultBean> list;

    private CouponAdapter couponAdapter;

    /**
     * Holds the last request 129 payload as received; the adapter shows it through list plus an
     * appended verify-record entry.
     */
    private List<PoiMatchResultBean> dataList;

    private RecyclerView mRv;

    /**
     * Parallel lists kept the same length, one empty title per slide; bannerList holds drawable
     * resource ids, which both the image loader and the click handler cast back to integers.
     */
    private ArrayList bannerList, listTitle;

    private Banner mAdBanner;

    /**
     * Stays null until a request 146 reply arrives, and the two invoice buttons fall back to other
     * pages while it is null.
     */
    private ElectronInvoiceBean invoiceStatus;

    private ImageView mIvInvoiceStatus;

    private TextView mTvInvoiceDesc;

    /**
     * Binds the views, seeds the coupon grid with three placeholder platforms and wires the grid,
     * cell and banner listeners; the placeholders carry matchResult "-1", so tapping one before
     * the 129 reply opens the authorization detail page.
     */
    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);
        mRelSmartManageTab = v(R.id.rel_smart_manage);
        mRelMemberManageTab = v(R.id.rel_member_manage);
        mIvIconSign = v(R.id.iv_icon_sign);
        mGroupSmart = v(R.id.group_smart);
        mGroupFood = v(R.id.group_food);
        mGroupCoupon = v(R.id.group_coupon);
        mGroupSD = v(R.id.group_receipt);
        mGroupInvoice = v(R.id.invoice_coupon);
        mRv = v(R.id.recycle_view);
        mAdBanner = v(R.id.home_banner);
        mIvInvoiceStatus = v(R.id.iv_invoice_status);
        mTvInvoiceDesc = v(R.id.tv_invoice_desc);
        // Three columns, matching the three platform entries; the verify-record entry added later
        // wraps to a second row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRv.setLayoutManager(manager);
        list = new ArrayList<>();
        // Placeholders for platforms "00", "01" and "02" with empty fields; the 129 reply replaces
        // them all.
        list.add(new PoiMatchResultBean("00", "-1", "", "", "", ""));
        list.add(new PoiMatchResultBean("01", "-1", "", "", "", ""));
        list.add(new PoiMatchResultBean("02", "-1", "", "", "", ""));
        couponAdapter = new CouponAdapter(list, this);
        couponAdapter.setOnItemClickListener(new CouponAdapter.OnCouponClickListener() {
            @Override
            public void onCouponClick(PoiMatchResultBean bean) {
                // Tracks the tap first, labelled verify when matchResult is "1" and open
                // otherwise; unknown platforms are tracked by no case but still reach the routing
                // below.
                switch (bean.platform) {
                    case "00":
                        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "1".equals(bean.matchResult) ? "美团餐饮验券按钮" : "美团餐饮开通按钮");
                        break;
                    case "01":
                        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "1".equals(bean.matchResult) ? "美团非餐验券按钮" : "美团非餐开通按钮");
                        break;
                    case "02":
                        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "1".equals(bean.matchResult) ? "抖音验券按钮" : "抖音开通按钮");
                        break;
                    case "hxjl":
                        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "核销记录按钮");
                        break;
                }
                // Routing is chosen by matchResult: "-2" requests a binding URL, "hxjl" opens the
                // verify records, "1" opens the scanner, and anything else (including the "-1"
                // placeholders) opens the authorization detail page.
                if ("-2".equals(bean.matchResult)) {
                    mnoBind(bean.platform);
                } else if ("hxjl".equals(bean.matchResult)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins the platform codes of bound entries only. For example, with 00 at "1",
                    // 01 at "-2" and 02 at "1", the builder ends as "00,02," and the trim gives
                    // "00,02"; the hxjl entry never matches because its matchResult is "hxjl".
                    for (PoiMatchResultBean entivy : list) {
                        if ("1".equals(entivy.matchResult)) {
                            stringBuilder.append(entivy.platform);
                            stringBuilder.append(",");
                        }
                    }
                    String packageIds = stringBuilder.toString();
                    // Drops the trailing comma; with no bound platform the string stays empty and
                    // the URL is the bare prefix.
                    if (packageIds.endsWith(",")) {
                        packageIds = packageIds.substring(0, packageIds.length() - 1);
                    }
                    String url = ApiConfig.Url.VERIFY_RECORD_URL + packageIds;
                    FrgActivity.start(SmartManageAct.this, WebFrg.class.getName(), "", SingleFrg.setBundle(url), true);
                } else if ("1".equals(bean.matchResult)) {
                    Intent intent = new Intent(SmartManageAct.this, CaptureActivity.class);
                    intent.putExtra("frm", CaptureActivity.FRM_CODE_SCAN_HXJL);
                    // Passes the whole adapter list as JSON, including the verify-record entry
                    // once a 129 reply has been applied, along with the tapped platform.
                    intent.putExtra("VerifyMnoBeans", new Gson().toJson(list));
                    intent.putExtra("platform", bean.platform);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(SmartManageAct.this, "SYT_Scan_ClickCollection");
                } else {
                    // Each field is appended to the query string as it stands.
                    String url = ApiConfig.Url.AUTH_DETAIL_URL + "?" +
                            "platform=" + bean.platform +
                            "&matchResult=" + bean.matchResult +
                            "&createTime=" + bean.createTime +
                            "&poiId=" + bean.poiId +
                            "&matchMessage=" + bean.matchMessage +
                            "&poiName=" + bean.poiName;
                    FrgActivity.start(SmartManageAct.this, WebFrg.class.getName(), "授权开通详情", true, SingleFrg.setBundle(url), false);
                }
            }
        });
        mRv.setAdapter(couponAdapter);
        setOnClickListeners(mRelMemberManageTab, mRelSmartManageTab, mIvIconSign,
                v(R.id.rl_cell_1), v(R.id.rl_cell_2), v(R.id.rl_cell_3), v(R.id.rl_cell_4), v(R.id.rl_cell_5),
                v(R.id.rl_receipt), v(R.id.rl_invoice_manager), v(R.id.rl_invoice_setting));

        // Starts with empty image and title lists; the slides are set and the banner restarted
        // once the request 90 reply decides which modules are visible.
        mAdBanner.setBannerStyle(4);
        bannerList = new ArrayList();
        listTitle = new ArrayList();
        mAdBanner.setIndicatorGravity(6);
        mAdBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Loads a drawable resource id through Glide, so every item given to setImages
                // must be an Integer.
                Glide.with(SmartManageAct.this).load((Integer) path).asBitmap().placeholder(R.color.c_999999).into(imageView);
            }
        });
        mAdBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The slide's resource id identifies the target, so the position indexes the same
                // bannerList passed to setImages in the 90 reply.
                int resId = (int) bannerList.get(position);
                switch (resId) {
                    case R.drawable.banner_dzfp: {
                        SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.smartMarketingBusinessPage, "电子发票banner模块");

                        FrgActivity.start(SmartManageAct.this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.Url.ELECTRON_INVOICE_URL), true);
                        break;
                    }
                    case R.drawable.smarket_banner_1: {
                        SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.smartMarketingBusinessPage, "智慧营销banner模块");

                        Intent intent = new Intent(SmartManageAct.this, WebActivity.class);
                        intent.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.Url.SMART_MARKET_URL);
                        startActivity(intent);
                        break;
                    }
                    case R.drawable.smarket_banner_2: {
                        SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.smartMarketingBusinessPage, "收款单banner模块");

                        Intent intent = new Intent(SmartManageAct.this, WebActivity.class);
                        intent.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.Url.RECEIPT_URL);
                        startActivity(intent);
                        break;
                    }
                    case R.drawable.smarket_banner_3: {
                        SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.smartMarketingBusinessPage, "扫码点单banner模块");

                        Intent intent = new Intent(SmartManageAct.this, WebActivity.class);
                        // The scan-order page is opened with the query t=intro added.
                        intent.putExtra("INTENT_PUT_KEY_WEB_URL", ApiConfig.Url.SCAN_ORDER_URL + "?t=intro");
                        startActivity(intent);
                        break;
                    }
                    // Unlike the other slides, this one records no module-click event.
                    case R.drawable.banner_tghx: {
                        FrgActivity.start(SmartManageAct.this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.Url.GROUP_BUY_VERIFY_URL), true);
                        break;
                    }
                }
            }
        });
        mAdBanner.start();
    }

    @Override
    public void setData() {
        super.setData();
        // Sets the title after the base class has prepared its data.
        setTitle(getResources().getString(R.string.smart_management));
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    /**
     * Dispatches each reply by request code; each branch treats a null or empty errorType as
     * success and otherwise shows the reply message as a centered toast.
     */
    @Override
    public void onReqSuccess(int requestCode, ResponseBean response) {
        super.onReqSuccess(requestCode, response);
        // Request 90 decides which modules, banner slides and sign statuses apply; slides are
        // added in a fixed order: smart marketing, group-buy verification, scan-order, receipt,
        // then invoice.
        if (90 == requestCode) {
            if (response.errorType == null) {
                JxConfigBean bean = (JxConfigBean) response.data;
                if (bean != null) {
                    // The ticket status both shows the coupon group and adds the group-buy slide.
                    Boolean isShowCouponModule = bean.getTicketStatus();
                    mGroupCoupon.setVisibility(isShowCouponModule ? View.VISIBLE : View.GONE);
                    boolean isShowSmartModule = isShowSmart(bean);
                    mGroupSmart.setVisibility(isShowSmartModule ? View.VISIBLE : View.GONE);
                    // Both lists are cleared before rebuilding so repeated resumes do not pile up
                    // duplicate slides.
                    bannerList.clear();
                    listTitle.clear();
                    if (isShowSmartModule) {
                        bannerList.add(R.drawable.smarket_banner_1);
                        listTitle.add("");
                    }
                    if (isShowCouponModule) {
                        bannerList.add(R.drawable.banner_tghx);
                        listTitle.add("");
                    }
                    boolean isShowFoodModule = isShowFood(bean);
                    mGroupFood.setVisibility(isShowFoodModule ? View.VISIBLE : View.GONE);
                    if (isShowFoodModule) {
                        bannerList.add(R.drawable.smarket_banner_3);
                        listTitle.add("");
                    }
                    mGroupSD.setVisibility(bean.isSdApplyStatus() ? View.VISIBLE : View.GONE);
                    if (bean.isSdApplyStatus()) {
                        bannerList.add(R.drawable.smarket_banner_2);
                        listTitle.add("");
                    }
                    mGroupInvoice.setVisibility(bean.isElectronInvoiceStatus() ? View.VISIBLE : View.GONE);
                    if (bean.isElectronInvoiceStatus()) {
                        bannerList.add(R.drawable.banner_dzfp);
                        listTitle.add("");
                        // Only when the invoice module is on is the invoice status fetched, so the
                        // 146 handler runs only after such a 90 reply.
                        post(146, new JSONObject());
                    }
                    LogUtils.logError("=====" + bean.toString());
                    mnoFoodSwitch = bean.isMnoFoodSwitch();
                    // A non-empty mall switch replaces the merchant status; an empty one keeps the
                    // last value, which may be OPENED from the sign event.
                    String jxStatus = bean.getMallSwitch();
                    if (!TextUtils.isEmpty(jxStatus)) {
                        merchantSignStatus = jxStatus;
                    }
                    // This local hides the field of the same name: it holds the market status
                    // text, which becomes shopSignStatus, while this.merchantSignStatus below
                    // still means the field.
                    String merchantSignStatus = String.valueOf(bean.getMarketStatus());
                    if (!TextUtils.isEmpty(merchantSignStatus)) {
                        shopSignStatus = merchantSignStatus;
                    }
                    setFlagVisible(this.merchantSignStatus);
                    // The empty hint is shown only when the smart, food, receipt and coupon
                    // modules are all off; the invoice module is not part of this check.
                    if (!isShowSmartModule && !isShowFoodModule && !bean.isSdApplyStatus() && !isShowCouponModule) {
                        v(R.id.tv_empty).setVisibility(View.VISIBLE);
                    } else {
                        v(R.id.tv_empty).setVisibility(View.GONE);
                    }
                    mAdBanner.setImages(bannerList);
                    mAdBanner.setBannerTitles(listTitle);
                    // An empty slide list hides the banner instead of starting it.
                    if (bannerList.size() > 0) {
                        mAdBanner.setVisibility(View.VISIBLE);
                        mAdBanner.start();
                    } else mAdBanner.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.showCenterToast(response.message);
            }
        } else if (requestCode == 125) {
            // Opens the returned jump URL in a web fragment, passing it under fragment_extra as a
            // one-element array.
            if (TextUtils.isEmpty(response.errorType)) {
                JumpLinkBean bean = (JumpLinkBean) response.data;
                Bundle bundle = new Bundle();
                bundle.putStringArray("fragment_extra", new String[]{bean.jumpUrl});
                FrgActivity.start(this, WebFrg.class.getName(), "", bundle, true);
            } else ToastUtils.showCenterToast(response.message);
        } else if (requestCode == 129) {
            // Refills the shared list in place and appends a verify-record entry whose platform
            // and matchResult are both "hxjl", which the grid click handler routes to the record
            // page.
            if (TextUtils.isEmpty(response.errorType)) {
                list.clear();
                dataList = (List<PoiMatchResultBean>) response.data;
                list.addAll(dataList);
                PoiMatchResultBean detailBean = new PoiMatchResultBean("hxjl", "hxjl",
                        "", "", "", "");
                list.add(detailBean);
                couponAdapter.notifyDataSetChanged();
            } else ToastUtils.showCenterToast(response.message);
        } else if (requestCode == 130) {
            if (TextUtils.isEmpty(response.errorType)) {
                // Appends isShowNavBar=false with an ampersand to the returned URL before opening
                // the authorization page.
                String url = ((UrlBean) response.data).url + "&isShowNavBar=false";
                FrgActivity.start(this, WebFrg.class.getName(), "授权开通", true, SingleFrg.setBundle(url), false);
            } else ToastUtils.showCenterToast(response.message);
        } else if (requestCode == 146) {
            if (TextUtils.isEmpty(response.errorType)) {
                // Keeps the status for the invoice buttons and refreshes the invoice icon and
                // text.
                invoiceStatus = (ElectronInvoiceBean) response.data;
                initInvoiceStatus(invoiceStatus);
            } else ToastUtils.showCenterToast(response.message);
        } else if (requestCode == 147) {
            if (TextUtils.isEmpty(response.errorType)) {
                String url = (String) response.data;
                // Opens the returned URL; the final flag is true only when the URL contains
                // mElectricityAccountManage.
                FrgActivity.start(this, WebFrg.class.getName(), "", SingleFrg.setBundle(url), url.contains("mElectricityAccountManage"));
            } else ToastUtils.showCenterToast(response.message);
        }
    }

    /**
     * Sets the merchant status to OPENED when the tagged event arrives, so the next
     * smart-marketing tap takes the OPENED branch; a later 90 reply with a non-empty mall switch
     * overwrites it.
     */
    @Subscriber(tag = "MERCHANT_SIGN_STATUS_OPEN_TAG")
    private void merchantSignStatusUpdate(String s) {
        LogUtils.logDebugTag(TAG, s);
        merchantSignStatus = MerchantSignStatus.OPENED.getCode();
    }

    private void getJxMerchantSignStatusInfo() {
        post(90, new JSONObject());
    }

    /**
     * 判断智慧营销是否开通（商户已开通或门店已开通）
     */
    private boolean getSignStatus(String merchantSignStatus, int shopSignStatus) {
        // The shop status is an int, so it is turned into text before comparing with the enum
        // code.
        return MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) || ShopSignStatus.OPENED.getCode().equals(String.valueOf(shopSignStatus));
    }

    /**
     * 智慧营销是否显示：开关开启，或商户/门店已开通
     */
    private boolean isShowSmart(JxConfigBean bean) {
        // The switch alone is enough; otherwise either the merchant or the shop status must be
        // OPENED.
        return bean.getJxSwitch() || getSignStatus(bean.getMallSwitch(), bean.getMarketStatus());
    }

    /**
     * 经营管理是否显示：机构点餐开关或MNO点餐开关开启
     */
    private boolean isShowFood(JxConfigBean bean) {
        return bean.isOrgFoodSwitch() || bean.isMnoFoodSwitch();
    }

    private void setFlagVisible(String merchantSignStatus) {
        // Only hides the sign icon when the status is not TO_BE_SIGNED; nothing here makes it
        // visible again.
        if (!MerchantSignStatus.TO_BE_SIGNED.getCode().equals(merchantSignStatus)) {
            mIvIconSign.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the cell, tab, receipt and invoice taps; the base handler runs first and every click
     * is recorded by the auto-track helper at the end, whichever case matched.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_cell_1: {
                Intent intent = new Intent(this, WebActivity.class);
                // The MNO switch picks between a ready MNO URL and FOOD_WEB_URL with title and
                // route text appended directly; cells 2, 3 and 5 follow the same pattern, and cell
                // 4 adds no title.
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", mnoFoodSwitch ? ApiConfig.Url.MNO_GOODS_MANAGE_URL :
                        ApiConfig.Url.FOOD_WEB_URL + "title=" + "商品管理" + "&url=scanCodeManageGoods");
                startActivity(intent);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "商品管理按钮");
            }
            break;
            case R.id.rl_cell_2: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", mnoFoodSwitch ? ApiConfig.Url.MNO_ORDER_MANAGE_URL :
                        ApiConfig.Url.FOOD_WEB_URL + "title=" + "订单管理" + "&url=foodOrder/list");
                startActivity(intent);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "订单管理按钮");
            }
            break;
            case R.id.rl_cell_3: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", mnoFoodSwitch ? ApiConfig.Url.MNO_BUSINESS_SETTING_URL :
                        ApiConfig.Url.FOOD_WEB_URL + "title=" + "经营管理" + "&url=foodSetting");
                startActivity(intent);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "经营管理按钮");
            }
            break;
            case R.id.rl_cell_4: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", mnoFoodSwitch ? ApiConfig.Url.MNO_TABLE_CODE_URL :
                        ApiConfig.Url.FOOD_WEB_URL + "url=foodDevicesList&type=qr");
                startActivity(intent);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "点单&桌台码按钮");
            }
            break;
            case R.id.rl_cell_5: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("INTENT_PUT_KEY_WEB_URL", mnoFoodSwitch ? ApiConfig.Url.MNO_CLOUD_PRINTER_URL :
                        ApiConfig.Url.FOOD_WEB_URL + "title=" + "云打印机" + "&url=foodDevicesList&type=print");
                startActivity(intent);
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "云打印机按钮");
            }
            break;
            case R.id.rel_smart_manage: {
                SensorsEventTracker.getInstance().trackButtonClickDefault("智慧营销经营页", "智慧营销按钮");

                Applict.inst().getUserInfo();
                // NOT_SIGNED goes to the salesman contact screen, TO_BE_SIGNED opens the signing
                // web page (admin or regular URL), OPENED or CLOSED picks a screen by role and
                // shop status, and any other value opens SmartMarketAct.
                if (MerchantSignStatus.NOT_SIGNED.getCode().equals(merchantSignStatus)) {
                    startActivity(ContactSalesmanAct.class);
                } else if (MerchantSignStatus.TO_BE_SIGNED.getCode().equals(merchantSignStatus)) {
                    String url;

                    if (isAdmin()) {
                        url = ApiConfig.Url.SMART_MARKET_ADMIN_URL;
                    } else {
                        url = ApiConfig.Url.SMART_MARKET_URL;
                    }
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("INTENT_PUT_KEY_WEB_URL", url);
                    startActivity(intent);
                } else if (MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) || MerchantSignStatus.CLOSED.getCode().equals(merchantSignStatus)) {
                    // Admins and main shops skip the shop check; other users with a shop that is
                    // not open or still to be signed are sent to the salesman contact screen.
                    if (isAdmin()) {
                        startActivity(SmartMarketBossActivity.class);
                    } else if (isMainShop()) {
                        startActivity(SmartMarketAct.class);
                    } else if (ShopSignStatus.NOT_OPEN.getCode().equals(shopSignStatus)
                            || ShopSignStatus.TO_BE_SIGNED.getCode().equals(shopSignStatus)) {
                        startActivity(ContactSalesmanAct.class);
                    } else {
                        // An open shop sends child admins to the boss screen and everyone else to
                        // SmartMarketAct.
                        if (isChildAdmin()) {
                            startActivity(SmartMarketBossActivity.class);
                        } else {
                            startActivity(SmartMarketAct.class);
                        }
                    }
                } else {
                    startActivity(SmartMarketAct.class);
                }
            }
            break;
            case R.id.rel_member_manage: {
                startActivity(MemberManageAct.class);
                SensorsEventTracker.getInstance().trackButtonClickDefault("智慧营销经营页", "会员管理按钮");
            }
            break;
            case R.id.rl_receipt: {
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "收款单按钮");

                // The reply is handled by request code 125, which opens the returned jump link.
                post(125);
            }
            break;
            case R.id.rl_invoice_manager: {//电局账号管理按钮
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "电局账号管理按钮");

                // Reads invoiceStatus set by request 146; until that reply arrives request 147
                // supplies the target URL. Statuses "00" and "03" open the invoice page with the
                // status. Any other status asks request 147 for the target URL.
                if (invoiceStatus != null && ("00".equals(invoiceStatus.openDzInvoice) || "03".equals(invoiceStatus.openDzInvoice))) {
                    FrgActivity.start(this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.Url.ELECTRON_INVOICE_URL + "?status=" +
                            invoiceStatus.openDzInvoice), true);
                } else {
                    post(147);
                }
            }
            break;
            case R.id.rl_invoice_setting: {//基础配置按钮
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.smartMarketingBusinessPage, "基础配置按钮");

                // Only status "00" opens the invoice page with that status; any other status, or
                // no reply yet, opens the invoice settings page.
                if (invoiceStatus != null && "00".equals(invoiceStatus.openDzInvoice)) {
                    FrgActivity.start(this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.Url.ELECTRON_INVOICE_URL + "?status=" +
                            "00"), true);
                } else {
                    FrgActivity.start(this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.Url.INVOICE_SETTING_URL), true);
                }
            }
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void mnoBind(String platform) {
        // A JSONException is only printed, so the request is still sent, possibly without the
        // platform field.
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as request 130, whose reply opens the returned authorization URL.
        postForWeb(130, params);
    }

    private void verifyMno() {
        post(129, new JSONObject());
    }

    /**
     * 初始化发票状态
     */
    private void initInvoiceStatus(ElectronInvoiceBean bean) {
        // Status "00" shows its icon and the contact-salesman text in grey; "01" hides the icon
        // and shows the service period; "02" and "03" show their icons and the period in orange
        // and red; any other value leaves the views unchanged.
        switch (bean.openDzInvoice) {
            case "00":
                mIvInvoiceStatus.setVisibility(View.VISIBLE);
                mIvInvoiceStatus.setImageResource(R.drawable.icon_invoice_status_00);
                mTvInvoiceDesc.setText("需联系业务员开通，开通后您可使用智能pos给顾客开具发票");
                mTvInvoiceDesc.setTextColor(Color.parseColor("#999999"));
                break;
            case "01":
                mIvInvoiceStatus.setVisibility(View.GONE);
                // The period reads start~expire, for example a start A and expire B give
                // "服务周期：A~B".
                mTvInvoiceDesc.setText("服务周期：".concat(bean.startTime).concat("~").concat(bean.expireTime));
                mTvInvoiceDesc.setTextColor(Color.parseColor("#999999"));
                break;
            case "02":
                mIvInvoiceStatus.setVisibility(View.VISIBLE);
                mIvInvoiceStatus.setImageResource(R.drawable.icon_invoice_status_02);
                mTvInvoiceDesc.setText("服务周期：".concat(bean.startTime).concat("~").concat(bean.expireTime));
                mTvInvoiceDesc.setTextColor(Color.parseColor("#ED7F39"));
                break;
            case "03":
                mIvInvoiceStatus.setVisibility(View.VISIBLE);
                mIvInvoiceStatus.setImageResource(R.drawable.icon_invoice_status_03);
                mTvInvoiceDesc.setText("服务周期：".concat(bean.startTime).concat("~").concat(bean.expireTime));
                mTvInvoiceDesc.setTextColor(Color.parseColor("#FF3B30"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view on each resume, so returning from another screen counts again.
        SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.smartMarketingBusinessPage, "");

        // Both requests are sent on every resume so visibility, sign statuses and the coupon list
        // are refreshed after returning from sign-up or binding pages.
        getJxMerchantSignStatusInfo();
        verifyMno();
        // The null check guards against a resume before initView has bound the banner; auto-play
        // is paired with stopAutoPlay in onPause.
        if (mAdBanner != null)
            mAdBanner.startAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdBanner != null)
            mAdBanner.stopAutoPlay();
    }
}
