/*
 * Shows stored-value and coupon statistics for a chosen store, along with a three-column grid of
 * marketing entries that open web pages or another screen. setData reads the logged-in user,
 * builds the tab list and adapter, and hides tabs or views by role; setStoreInfo then picks the
 * initial storeId. onResume posts the sign-status query (tag 89) and the two statistics queries
 * (tags 95 and 110), and onReqSuccess writes their results into the views. The sign status from
 * tag 89 decides, through isCanJump and commIsCanJump, whether a grid tap navigates or shows a
 * blocking dialog. Tapping the store header opens SelectStoreAct for a result, and
 * onActivityResult updates storeId and the header text before the next resume re-queries.
 */
package com.bratelio.cashier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.ListenModeManager;

import api.ApiConfig;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.CouponStatBean;
import com.bratelio.cashier.ui.adapter.SmartMarketAdapter;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.widget.itemDecoration.SpaceItemDecoration;

import listener.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import enums.MerchantSignStatus;
import enums.ShopSignStatus;

public class SmartMarketAct extends ToolsBarActivity {

    private ViewStub mViewStubTop;
    private RelativeLayout mRelSmartMarketTop;
    private TextView mTvStoreName;
    private ImageView mIvArrowRight;
    private List<String> mList;
    private List<Drawable> mImageList;

    private TextView mTvAllStoredValue;
    private TextView mTvAllStoredPerson;
    private TextView mTvAllStoredTradeNum;
    private TextView mTvAllNotConsumeMoney;
    private ViewStub mVsSmartMarketCouponInfo;

    private LinearLayout mLayoutAllNotConsume;
    private TextView mTvAllCouponValue;
    private TextView mTvAllCouponSum;
    private TextView mTvAllCouponTradeValue;
    private TextView mTvWriteOffNum;

    private SmartMarketAdapter adapter;
    private RecyclerView mRecyclerView;
    private UserInfo user;

    private View mViewLineTwo;

    private boolean canClickStoreName;

    /**
     * Defaults used until a tag 89 response arrives; only non-empty values from that response
     * replace them.
     */
    private String merchantSignStatus = MerchantSignStatus.NOT_SIGNED.getCode();
    private String shopSignStatus = ShopSignStatus.NOT_OPEN.getCode();


    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);

        // Both stubs are inflated first because the child views looked up below exist only after
        // inflation.
        mViewStubTop = v(R.id.vs_smart_market_top);
        mViewStubTop.inflate();

        mVsSmartMarketCouponInfo = v(R.id.vs_smart_market_couponInfo);
        mVsSmartMarketCouponInfo.inflate();

        mRelSmartMarketTop = v(R.id.rel_smart_market_top);
        mTvStoreName = v(R.id.tv_top_store_name);
        mIvArrowRight = v(R.id.iv_arrow_right);
        mTvAllStoredValue = v(R.id.tv_all_stored_value);
        mTvAllStoredPerson = v(R.id.tv_all_stored_person);
        mTvAllStoredTradeNum = v(R.id.tv_all_stored_trade_num);
        mTvAllNotConsumeMoney = v(R.id.tv_all_not_consume_money);
        mLayoutAllNotConsume = v(R.id.ll_all_not_consume);
        mTvAllCouponValue = v(R.id.tv_all_coupon_value);
        mTvAllCouponSum = v(R.id.tv_all_coupon_sum);
        mTvAllCouponTradeValue = v(R.id.tv_all_coupon_trade_value);
        mTvWriteOffNum = v(R.id.tv_write_off_num);
        mRecyclerView = v(R.id.recycler_view);
        mViewLineTwo = v(R.id.view_line_two);

        // Evaluated once here; it controls both the header click and the arrow icon's visibility.
        canClickStoreName = isAdmin() || ListenModeManager.getInstance().canSwitchStore();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rel_smart_market_top:
                if (canClickStoreName) {
                    Intent intent = new Intent(this, SelectStoreAct.class);
                    intent.putExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE", true);
                    // The previous choice is passed only after one has been made, so the first
                    // launch shows no pre-selection.
                    if (selectedStore != null) {
                        intent.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN", selectedStore);
                    }
                    // Request code 100 is the one onActivityResult checks for.
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        setTitle(getResources().getString(R.string.smart_market));
    }

    @Override
    public void onReqSuccess(int tag, ResponseBean response) {
        super.onReqSuccess(tag, response);

        // Returns early, so a tag 89 response never reaches the statistics branches below.
        if (89 == tag) {//查询积享营销商户状态信息

            if (response.errorType == null) {
                JxConfigBean jxConfigBean = (JxConfigBean) response.data;
                if (jxConfigBean != null) {
                    String mallSwitch = jxConfigBean.getMallSwitch();
                    if (!TextUtils.isEmpty(mallSwitch)) {
                        merchantSignStatus = mallSwitch;
                    }
                    String marketStatus = String.valueOf(jxConfigBean.getMarketStatus());
                    if (!TextUtils.isEmpty(marketStatus)) {
                        shopSignStatus = marketStatus;
                    }
                }
            } else {
                ToastUtils.showCenterToast(response.message);
            }
            return;
        }

        if (95 == tag) {//储值
            if (response.errorType == null) {
                CouponStatBean couponStatBean = (CouponStatBean) response.data;
                String rechargeValueAmount = couponStatBean.getRechargeValueAmount();
                int memberNum = couponStatBean.getMemberNum();
                int rechargeValueNum = couponStatBean.getRechargeValueNum();
                String totalBalance = couponStatBean.getTotalBalance();

                // The amount is formatted with MoneyUtils.formatWan and set only when non-empty,
                // so an empty value leaves the previous text; both counts are always written.
                if (!TextUtils.isEmpty(rechargeValueAmount)) {
                    mTvAllStoredValue.setText(MoneyUtils.formatWan(rechargeValueAmount));
                }
                mTvAllStoredPerson.setText(String.valueOf(memberNum));
                mTvAllStoredTradeNum.setText(String.valueOf(rechargeValueNum));
                if (!TextUtils.isEmpty(totalBalance)) {
                    mTvAllNotConsumeMoney.setText(totalBalance);
                }
            } else {
                ToastUtils.showCenterToast(response.message);
            }
        }

        if (110 == tag) {//优惠券
            if (response.errorType == null) {
                CouponStatBean couponStatBean = (CouponStatBean) response.data;
                String couponSellAmt = couponStatBean.getCouponSellAmt();
                String couponSellNum = couponStatBean.getCouponSellNum();
                String couponOrderAmt = couponStatBean.getCouponOrderAmt();
                String couponUsedNum = couponStatBean.getCouponUsedNum();

                if (!TextUtils.isEmpty(couponSellAmt)) {
                    mTvAllCouponValue.setText(MoneyUtils.formatWan(couponSellAmt));
                }
                mTvAllCouponSum.setText(couponSellNum);
                mTvAllCouponTradeValue.setText(couponOrderAmt);
                mTvWriteOffNum.setText(couponUsedNum);
            } else {
                // The string prefix makes the toast text "null" instead of failing when the
                // message is null.
                ToastUtils.showCenterToast("" + response.message);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logError("====================onResume");
        // Both queries run on every resume; Android delivers onActivityResult before onResume, so
        // they use a storeId just chosen in SelectStoreAct.
        getJxMerchantSignStatusInfo();
        getStoredValue();
    }

    @Override
    public void setData() {
        super.setData();
        user = Applict.inst().getUserInfo();
        // The order matters: mList and mImageList must exist before setMyAdapter, and the adapter
        // before setViewVisibility and setItemOnClick. setViewVisibility runs before setStoreInfo,
        // so its storeId check sees the field's initial "all".
        setRecyclerViewItemDecoration();
        setMLayoutManager();
        initStrList();
        initImgList();
        setMyAdapter();
        setViewVisibility();
        setOnClickListeners(mRelSmartMarketTop);
        setItemOnClick();
        setStoreInfo();
    }

    /**
     * 是否可以点击
     */
    private boolean commIsCanJump() {
        // Returns false only when both the merchant and shop codes are CLOSED; every other
        // combination returns true.
        if (MerchantSignStatus.CLOSED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            return false;
        }
        if (MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            //商户已签约、门店未签约时仍可跳转
            if (!isShopOwner()) {
                isChildAdmin();
            }
        }
        return true;
    }

    /**
     * 是否可以点击
     */
    private boolean isCanJump() {
        // Stricter than commIsCanJump: besides both-closed, it also returns false when the
        // merchant is OPENED, the shop is CLOSED and the user is a shop owner or child admin.
        if (MerchantSignStatus.CLOSED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            return false;
        }
        if (MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            //商户已签约、门店未签约，店长或子管理员时不跳转
            if (isShopOwner() || isChildAdmin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取商户积享营销签约状态信息
     */
    private void getJxMerchantSignStatusInfo() {
        JSONObject object = new JSONObject();
        post(89, object);
    }

    /**
     * 获取储值及优惠券统计数据
     */
    private void getStoredValue() {
        // A fresh bean carrying only the store id is serialised for tag 95; the mno is set
        // afterwards, so only the tag 110 body includes it.
        if (currentStoreBean != null) {
            currentStoreBean = new StoreInfoBean();
            currentStoreBean.setStoreId(storeId);

            postForWeb(95, new Gson().toJson(currentStoreBean));

            currentStoreBean.setMno(ListenModeManager.getInstance().getMno());
            postForWeb(110, new Gson().toJson(currentStoreBean));
        }
    }


    /**
     * A boss with a store id gets that id and name; a boss without one gets "all" and keeps the
     * header text. A shop owner always gets the header name, plus the store id or, if that is
     * empty, the user's mno. Other roles, or a null user, leave storeId unchanged.
     */
    private void setStoreInfo() {
        String storeId = "";
        String storeName = "";
        if (user != null) {
            storeId = user.storeId;
            storeName = user.storeName;
        }
        if (isBoss()) {
            if (user != null && !TextUtils.isEmpty(storeId)) {
                this.storeId = storeId;
                mTvStoreName.setText(storeName);
                return;
            }
            if (user != null && TextUtils.isEmpty(storeId)) {
                this.storeId = "all";
            }
        } else if (isShopOwner()) {
            mTvStoreName.setText(storeName);
            if (user != null && !TextUtils.isEmpty(storeId)) {
                this.storeId = storeId;
                return;
            }
            if (user != null && TextUtils.isEmpty(storeId)) {
                this.storeId = user.mno;
            }
        }
    }

    /**
     * "all" means no single store; it is the default and is restored when the "all stores" row is
     * chosen.
     */
    private String storeId = "all";
    private StoreInfoBean selectedStore;
    /**
     * Initialised non-null so the guard in getStoredValue passes.
     */
    private StoreInfoBean currentStoreBean = new StoreInfoBean();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError("====================onActivityResult");
        // SelectStoreAct's back button finishes without setting a result, so data is null then and
        // nothing changes.
        if (requestCode == 100 && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                selectedStore = (StoreInfoBean) extras.get("INTENT_PUT_KEY_SELECT_STORE_BEAN");
                // An empty store id is the "all stores" row from SelectStoreAct, so it is mapped
                // back to "all".
                if (TextUtils.isEmpty(selectedStore.getStoreId())) {
                    storeId = "all";
                } else {
                    storeId = selectedStore.getStoreId();
                }
                mTvStoreName.setText(selectedStore.getStoreName());
                //门店全部
                boolean b = "all".equals(storeId) && "1".equals(user.roleId);
                mLayoutAllNotConsume.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setViewVisibility() {
        boolean isShopOwner = isShopOwner();
        boolean isChildAdmin = isChildAdmin();
        mLayoutAllNotConsume.setVisibility("all".equals(storeId) && "1".equals(user.roleId) ? View.VISIBLE : View.GONE);
        mIvArrowRight.setVisibility(canClickStoreName ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the line's space in the layout.
        mViewLineTwo.setVisibility(isShopOwner || isChildAdmin ? View.INVISIBLE : View.VISIBLE);

        if (isShopOwner || isChildAdmin) {
            // indexOf returns -1 when the string array lacks this label, in which case nothing is
            // removed.
            int position = mList.indexOf(marketParamStr);
            if (position > -1) {
                adapter.removeTab(position);
            }
        }

        // Admins see neither the grid nor its separator line.
        mRecyclerView.setVisibility(isAdmin() ? View.GONE : View.VISIBLE);
        v(R.id.view_line).setVisibility(isAdmin() ? View.GONE : View.VISIBLE);
    }

    private void setItemOnClick() {
        adapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<String>() {
            @Override
            public void onItemClick(int position, List<String> mList) {
                // Dispatches on the label text, so labels in the string array must match these
                // case strings exactly; any other label does nothing.
                String item = mList.get(position);

                // Both checks are recomputed on each tap from the latest status stored by the tag
                // 89 response.
                boolean canJump = isCanJump();//积享营销关闭、店长、子管理员不能跳转
                boolean isCommCanJump = commIsCanJump();//积享营销关闭不能跳转
                String url = "";
                switch (item) {
                    case "营销参数查看":
                        if (canJump) {
                            url = ApiConfig.UrlConstants.MARKET_PARAM_URL;
                            Intent intent = getIntent(WebActivity.class);
                            intent.putExtra("INTENT_PUT_KEY_WEB_URL", url);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }
                        break;
                    // This entry uses the looser check, so it stays open to shop owners and child
                    // admins when only the shop is closed.
                    case "权益通用关系\n查看":
                        if (isCommCanJump) {
                            url = ApiConfig.UrlConstants.RIGHTS_RELATION_URL;
                            Intent intent = getIntent(WebActivity.class);
                            intent.putExtra("INTENT_PUT_KEY_WEB_URL", url);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }
                        break;
                    case "营销推广":
                        if (canJump) {
                            Intent intent = getIntent(SmartMarketSpreadAct.class);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private void showNotCanJump() {
        DlgUtils.showInfoConfirmDialog(this, null,
                getResources().getString(R.string.smart_market_close_hit),
                "确定");
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initImgList() {
        // Two icons, passed to the adapter together with mList.
        mImageList = new ArrayList<Drawable>();
        mImageList.add(getResources().getDrawable(R.drawable.icon_chanshu));
        mImageList.add(getResources().getDrawable(R.drawable.icon_mendian));
    }

    private String marketParamStr = "营销参数查看";

    private void initStrList() {
        String[] marketTabs = getResources().getStringArray(R.array.smart_market_items);
        mList = new ArrayList<String>(Arrays.asList(marketTabs));
    }

    private void setMyAdapter() {
        adapter = new SmartMarketAdapter(mList, mImageList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 通过配置item边距，来规范RecyclerView item宽度
     */
    private void setRecyclerViewItemDecoration() {
        // Example at density 2: width 690 px, item 220 px, so (690 - 660) / 6 = 5 px on each side;
        // at density 1 the integer division gives 15 / 6 = 2 px.
        int width = DensityUtils.dp2px(this, 345);//recyclerView里面item宽度的titalWidth
        int itemWidth = DensityUtils.dp2px(this, 110);//设置item的规范宽度（单位dp）
        int spanCount = 3;//RecyclerView要显示的列数
        int pixels = (width - itemWidth * spanCount) / (spanCount * 2);//每个item左右两侧的边距
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(pixels));
    }

    private void setMLayoutManager() {
        final int onePanelItemNum = 3;
        // The column count matches the spanCount of 3 used for the spacing calculation; changing
        // one without the other skews the item gaps.
        GridLayoutManager layoutManager = new GridLayoutManager(this, onePanelItemNum);
        mRecyclerView.setLayoutManager(layoutManager);
    }

}
