/*
 * Shows a merchant's smart-marketing dashboard: headline income and member figures, a monthly
 * marketing-result block, coupon and stored-value totals, and a grid of feature tiles. setData
 * sets up the tile grid and then sends four requests (113, 110, 95, 89). onReqSuccess takes each
 * reply by its request code and fills the matching views. Reply 89 updates the two sign-status
 * fields, and isCanJump and commIsCanJump read those fields on each tile click to decide between
 * opening a screen and showing a refusal dialog. The adapter must be built from mList and
 * mImageList before setItemOnClick registers its listener on it.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.CouponStatBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.MarketingStatBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.ui.adapter.SmartMarketAdapter;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.itemDecoration.SpaceItemDecoration;

import api.ApiConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import listener.OnRecyclerItemClickListener;
import enums.MerchantSignStatus;
import enums.ShopSignStatus;

public class SmartMarketBossActivity extends ToolsBarActivity {
    private TextView mTvMemberDays;
    private TextView mTvIncomeAccumulative;
    private TextView mTvTodayIncrease, mTvExpenditureAccumulative,mTvTitleData;
    private TextView mTvNumberPeople,
            mTvBeforeAvgOrd,
            mTvBeforeAvgPrice,
            mTvStartAvgOrd,
            mTvStartAvgPrice,
            mTvPromoteAvgOrd,
            mTvIncreaseInfo, mTvFundsAmt, mTvFundsClac, mTvAllStoredTradeNum, mTvAllCouponSum, mTvCouponAmtAvg, mTvTitleResult,
            mTvAllStoreValue, mTvAllStorePerson, mTvSingleMoney, mTvTitlePeople;
    private View mResultLine;
    private RelativeLayout mRlResultChat;
    private ConstraintLayout mClContainer;
    private Group mGroupStore;
    private RecyclerView mRecyclerView;
    private SmartMarketAdapter adapter;
    private List<String> mList;
    private List<Drawable> mImageList;
    private String currentDate;
    /**
     * These two status codes keep their defaults until a successful reply 89 carries non-empty
     * values. Tile clicks made before that reply are judged against the defaults.
     */
    private String merchantSignStatus = MerchantSignStatus.NOT_SIGNED.getCode();
    private String shopSignStatus = ShopSignStatus.NOT_OPEN.getCode();
    /**
     * Reused as the body of request 95. getStoreData overwrites its storeId with "all" before each
     * send.
     */
    private StoreInfoBean currentStoreBean = new StoreInfoBean();


    @Override
    public void initView() {
        super.initView();
        currentDate = DateUtils.getToday();
        mRecyclerView = v(R.id.recycler_view);
        mTvMemberDays = v(R.id.tv_member_days);
        mTvIncomeAccumulative = v(R.id.tv_income_accumulative);
        mTvTodayIncrease = v(R.id.tv_cell_increase_money);
        mTvExpenditureAccumulative = v(R.id.tv_expenditure_accumulative);
        mTvNumberPeople = v(R.id.tv_number_people);
        mTvBeforeAvgOrd = v(R.id.tv_before_avg_ord);
        mTvBeforeAvgPrice = v(R.id.tv_before_avg_price);
        mTvStartAvgOrd = v(R.id.tv_start_avg_ord);
        mTvStartAvgPrice = v(R.id.tv_start_avg_price);
        mTvPromoteAvgOrd = v(R.id.tv_promote_avg_ord);
        mTvIncreaseInfo = v(R.id.tv_increase_info);
        mTvFundsAmt = v(R.id.tv_cell_value_1);
        mTvFundsClac = v(R.id.tv_cell_value_2);
        mTvAllStoredTradeNum = v(R.id.tv_all_stored_trade_num);
        mTvAllCouponSum = v(R.id.tv_all_not_consume_money);
        mTvCouponAmtAvg = v(R.id.tv_coupon_amt_avg);
        mTvAllStoreValue = v(R.id.tv_all_stored_value);
        mTvAllStorePerson = v(R.id.tv_all_stored_person);
        mTvSingleMoney = v(R.id.tv_single_money);
        mTvTitleResult = v(R.id.tv_day_increase);
        mTvTitlePeople = v(R.id.tv_title_people);
        mResultLine = v(R.id.v_result_line);
        mRlResultChat = v(R.id.rl_result_chat);
        mClContainer = v(R.id.cl_container);
        mGroupStore = v(R.id.group);
        mTvTitleData = v(R.id.tv_title_data);

        // Only these five views go to onClick. The other bound views are display-only.
        setOnClickListeners(v(R.id.tv_more_data),
                v(R.id.tv_increase_money),
                v(R.id.tv_increase_people),
                v(R.id.tv_cell_income),
                v(R.id.tv_accumulative_member));
    }


    @Override
    public void onReqSuccess(int reqCode, ResponseBean responseBean) {
        super.onReqSuccess(reqCode, responseBean);
        // Each branch matches a request sent from setData: 113 home statistics, 110 coupon
        // statistics, 95 stored-value statistics, 89 sign status. The casts assume
        // responseBean.data already holds the bean type that belongs to that code.
        if (reqCode == 113) {
            MarketingStatBean bean = (MarketingStatBean) responseBean.data;
            setOpenDays(bean.days);
            // Money values go through MoneyUtils.formatWanOrRaw and then get the "元" unit
            // appended.
            mTvIncomeAccumulative.setText(MoneyUtils.formatWanOrRaw(bean.totalIncome) + "元");
            mTvTodayIncrease.setText(MoneyUtils.formatWanOrRaw(bean.todayIncome) + "元");
            //totalExpenses
            mTvExpenditureAccumulative.setText(getResources().getString(R.string.str_total_expense, MoneyUtils.formatWanOrRaw(bean.totalExpenses)));
            mTvNumberPeople.setText(getResources().getString(R.string.str_total_vip, bean.vipCount));
            //活跃结果
            mTvBeforeAvgOrd.setText(getResources().getString(R.string.str_result_avg_org, bean.beforeAvgOrd));//月均订单量
            mTvBeforeAvgPrice.setText(getResources().getString(R.string.str_result_avg_price, bean.beforeAvgPrice));//月均收款
            mTvStartAvgOrd.setText(getResources().getString(R.string.str_result_avg_org, bean.statAvgOrd));//月均订单量
            mTvStartAvgPrice.setText(getResources().getString(R.string.str_result_avg_price, bean.statAvgPrice));//月均收款
            //点单率高
            mTvPromoteAvgOrd.setText(getResources().getString(R.string.str_promote, bean.promoteAvgOrd, bean.promoteAvgPrice));
            //活跃会员，增收XXXX元
            setIncreaseInfo(bean.statActiveVip, bean.statIncrease);
            //商户资金
            mTvFundsAmt.setText(MoneyUtils.formatWanOrRaw(bean.merFundsAmt) + "元");//商户可用余额
            mTvFundsClac.setText(MoneyUtils.formatWanOrRaw(bean.merFundsClac) + "元");//商户可提现余额
            // statYear and statMonth are joined with nothing between them, so any separator has to
            // come from the values themselves.
            mTvTitleResult.setText(bean.statYear + bean.statMonth + "营销效果");
            mTvTitlePeople.setText(bean.statMonth + "活跃会员人均消费");
            // These flags are applied again on every 113 reply, so the result chart and the
            // stored-value blocks follow the latest server settings.
            isOpenOneMonth(bean.enableMarketingOneMonth);
            isOpenStore(bean.enableStorage);

        } else if (reqCode == 110) {
            CouponStatBean bean = (CouponStatBean) responseBean.data;
            String couponSellNum = bean.getCouponSellNum();

            String couponOrderAmt = bean.getCouponOrderAmt();
            String couponUsedNum = bean.getCouponUsedNum();
            // Reply 110 fills three coupon cells: order amount, used count and average amount.
            mTvAllStoredTradeNum.setText(MoneyUtils.formatWanOrRaw(couponOrderAmt));
            mTvAllCouponSum.setText(couponUsedNum);
            mTvCouponAmtAvg.setText(MoneyUtils.formatWanOrRaw(bean.getCouponAmtAvg()));

        } else if (reqCode == 95) {

            CouponStatBean bean = (CouponStatBean) responseBean.data;
            String rechargeValueAmount = bean.getRechargeValueAmount();
            int memberNum = bean.getMemberNum();
            int rechargeValueNum = bean.getRechargeValueNum();
            String totalBalance = bean.getTotalBalance();
            // Reply 95 fills the stored-value cells: total recharge amount, recharge count and
            // average recharge.
            mTvAllStoreValue.setText(MoneyUtils.formatWanOrRaw(rechargeValueAmount));
            mTvAllStorePerson.setText(String.valueOf(rechargeValueNum));
            mTvSingleMoney.setText(MoneyUtils.formatWanOrRaw(bean.getRechargeValueAvg()));
        } else if (89 == reqCode) {
            // A null errorType means success. Otherwise the server message is toasted and both
            // status fields keep their previous codes.
            if (responseBean.errorType == null) {
                JxConfigBean data = (JxConfigBean) responseBean.data;
                if (data != null) {
                    String mallSwitch = data.getMallSwitch();
                    // Empty values are skipped so a blank field cannot overwrite a code already
                    // held.
                    if (!TextUtils.isEmpty(mallSwitch)) {
                        merchantSignStatus = mallSwitch;
                    }
                    String s = String.valueOf(data.getMarketStatus());
                    if (!TextUtils.isEmpty(s)) {
                        shopSignStatus = s;
                    }
                }

            } else {
                ToastUtils.showCenterToast(responseBean.message);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        setTitle(getResources().getString(R.string.smart_market));
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market_boss;
    }

    @Override
    public void setData() {
        super.setData();
        // Order matters here: decoration and layout manager first, then both lists, because the
        // adapter takes them when it is built, and the adapter before setItemOnClick, which
        // registers on it. The four requests are then sent without waiting for each other, and
        // each reply is handled on its own by its code.
        setRecyclerViewItemDecoration();
        setMLayoutManager();
        initStrList();
        initImgList();
        setMyAdapter();
        setItemOnClick();
        getHomePage();
        getCouponSum();
        getStoreData();
        getJxMerchantSignStatusInfo();//获取结算信息
    }

    /**
     * Receives the enableStorage flag. It shows or hides the stored-value group and its container
     * together, and switches the section title between "stored value and coupons" and "coupons
     * only".
     */
    private void isOpenStore(boolean enableMarketingOneMonth) {
        mGroupStore.setVisibility(enableMarketingOneMonth ? View.VISIBLE : View.GONE);
        mClContainer.setVisibility(enableMarketingOneMonth ? View.VISIBLE : View.GONE);
        mTvTitleData.setText(enableMarketingOneMonth?"储值和优惠券基础数据":"优惠券基础数据");

    }

    /**
     * Hides the result chart together with its divider line, so no stray separator is left when
     * monthly marketing is off.
     */
    private void isOpenOneMonth(boolean enableMarketingOneMonth) {
        mRlResultChat.setVisibility(enableMarketingOneMonth ? View.VISIBLE : View.GONE);
        mResultLine.setVisibility(enableMarketingOneMonth ? View.VISIBLE : View.GONE);
    }

    private void setIncreaseInfo(String statActiveVip, String statIncrease) {
        // Both values are coloured #FF8845 over their full length. For example, "35" and "1200"
        // produce "活跃会员35人，累计增收1200元" with the two numbers highlighted.
        SpannableString vipCount = new SpannableString(statActiveVip);
        SpannableString increaseMoney = new SpannableString(statIncrease);
        vipCount.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8845")), 0, vipCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        increaseMoney.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8845")), 0, increaseMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("活跃会员");
        builder.append(vipCount);
        builder.append("人，累计增收");
        builder.append(increaseMoney);
        builder.append("元");
        mTvIncreaseInfo.setText(builder);
    }

    /**
     * 开店天数
     */
    private void setOpenDays(String days) {
        // The day count is styled orange, 18 dp (the true argument makes the size
        // density-independent) and bold. For example, "120" produces "·已陪伴您120天·" with only 120
        // emphasised.
        SpannableString openDays = new SpannableString(days);
        openDays.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6D00")), 0, openDays.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        openDays.setSpan(new AbsoluteSizeSpan(18, true), 0, openDays.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        openDays.setSpan(new AbsoluteSizeSpan(18, true), 0, openDays.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        openDays.setSpan(new StyleSpan(Typeface.BOLD), 0, openDays.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("·已陪伴您");
        stringBuilder.append(openDays);
        stringBuilder.append("天·");
        mTvMemberDays.setText(stringBuilder);
    }

    private void getHomePage() {
        get(113, "");
    }

    private void getCouponSum() {
        // The body carries the logged-in user's mno and an empty storeId. A JSONException is only
        // printed, and the request is still sent with whatever was put.
        JSONObject object = new JSONObject();
        try {
            object.put("mno", Applict.inst().getUserInfo().mno);
            object.put("storeId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(110, object);
    }

    private void getStoreData() {
        currentStoreBean.setStoreId("all");
        // Gson serialises the whole bean, so any other field already set on currentStoreBean also
        // goes into the request body.
        postForWeb(95, new Gson().toJson(currentStoreBean));
    }

    private void getJxMerchantSignStatusInfo() {
        // Request 89 sends an empty JSON object as its body.
        JSONObject jsonObject = new JSONObject();

        post(89, jsonObject);
    }

    private void setMyAdapter() {
        adapter = new SmartMarketAdapter(mList, mImageList);
        mRecyclerView.setAdapter(adapter);
    }

    private void initStrList() {
        String[] smartMarketItems = getResources().getStringArray(R.array.smart_market_items);
        // The labels are copied into a modifiable list. The same strings are the keys that
        // setItemOnClick switches on.
        mList = new ArrayList<>(Arrays.asList(smartMarketItems));
    }

    private void initImgList() {
        mImageList = new ArrayList<>();
        mImageList.add(getResources().getDrawable(R.drawable.icon_chanshu));
        mImageList.add(getResources().getDrawable(R.drawable.icon_mendian));
    }

    private void setMLayoutManager() {
        // The tiles are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setRecyclerViewItemDecoration() {
        // Spacing is the width left over after three 110 dp tiles in a 345 dp row, split into six
        // gaps (one on each side of every tile). If dp2px scales by 2, that gives (690 - 3 × 220)
        // / 6 = 5 px.
        int itemSpacing = (DensityUtils.dp2px(this, 345.0F) - DensityUtils.dp2px(this, 110.0F) * 3) / 6;
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
    }

    /**
     * Returns false when both merchant and shop are CLOSED. When the merchant is OPENED and the
     * shop is CLOSED, it returns true only for an account that is neither shop owner nor child
     * admin. Every other pairing allows the jump.
     */
    private boolean isCanJump() {
        if (MerchantSignStatus.CLOSED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            return false;
        } else if (MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            //商户(电商)已签约，店铺未开通
            return !isShopOwner() && !isChildAdmin();
        } else {
            return true;
        }
    }
    /**
     * Returns false only when both merchant and shop are CLOSED. In every other case, including
     * OPENED merchant with CLOSED shop, it returns true whatever the account type.
     */
    private boolean commIsCanJump(){
        if (MerchantSignStatus.CLOSED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            return false;
        } else if (MerchantSignStatus.OPENED.getCode().equals(merchantSignStatus) && ShopSignStatus.CLOSED.getCode().equals(shopSignStatus)) {
            //商户(电商)已签约，店铺未开通，账号类型不影响跳转
            if (!isShopOwner()) {
                isChildAdmin();
            }
            return true;
        } else {
            return true;
        }
    }


    private void setItemOnClick() {
        adapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<String>() {
            @Override
            public void onItemClick(int position, List<String> list) {
                // The tile is chosen by its label text, so array labels must match these cases
                // exactly, including the newline in the third one. A label that matches no case
                // does nothing. Both flags are recomputed on each click, so they use the latest
                // reply 89 status.
                String data = list.get(position);
                boolean canJump = isCanJump();
                boolean commCanJump = commIsCanJump();
                switch (data) {
                    case "营销推广":
                        if (canJump) {
                            Intent intent = getIntent(SmartMarketSpreadAct.class);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }

                        break;
                    case "营销参数查看":
                        if (canJump) {
                            // WebActivity receives the page address through the
                            // "INTENT_PUT_KEY_WEB_URL" extra.
                            String recordUrl = ApiConfig.UrlConstants.MARKETING_PARAMS_URL;
                            Intent intent = getIntent(WebActivity.class);
                            intent.putExtra("INTENT_PUT_KEY_WEB_URL", recordUrl);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }
                        break;
                    case "权益通用关系\n查看":
                        if (commCanJump) {
                            String recordUrl = ApiConfig.UrlConstants.RIGHTS_RELATION_URL;
                            Intent intent = getIntent(WebActivity.class);
                            intent.putExtra("INTENT_PUT_KEY_WEB_URL", recordUrl);
                            startActivity(intent);
                        } else {
                            showNotCanJump();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog with no title, the smart_market_close_hit message and a single confirm
     * button.
     */
    private void showNotCanJump() {


        DlgUtils.showInfoConfirmDialog(this, null, getResources().getString(R.string.smart_market_close_hit), "确定");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tracking call after the switch runs for every click, including ids the switch does
        // not handle.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_accumulative_member://累计会员
                // Each click inflates a fresh explanation layout with no parent and shows it in an
                // info dialog.
                View inflate = getLayoutInflater().inflate(R.layout.view_increase_member, null);
                DlgUtils.showInfoDialog(this, inflate);
                break;
            case R.id.tv_cell_income://累计收入
                View inflate1 = getLayoutInflater().inflate(R.layout.view_increase_money, null);
                DlgUtils.showInfoDialog(this, inflate1);
                break;
            case R.id.tv_more_data://会员查询
                startActivity(SmartMarketAct.class);
                break;
            case R.id.tv_increase_money://增收详情
                startActivity(SmartMarketIncreaseAmountDetailActivity.class);
                break;
            case R.id.tv_increase_people://新增会员
                startActivity(SmartMarketIncreaseMemberDetailActivity.class);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
