/*
 * Shows stored-value and coupon statistics for one store. setData takes the store from the
 * launching intent, as a StoreInfoBean or its JSON text, and sets the title. Each onResume posts
 * that bean twice: request 95 for stored-value figures and request 110 for coupon figures.
 * onReqSuccess fills the matching text views for each. Tapping the title opens SelectStoreAct with
 * request 60. onActivityResult swaps the store, and the onResume that follows fetches the figures
 * again.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.CouponStatBean;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;

/**
 * 智慧营销--门店储值推广
 */
public class SmartMarketStoreAct extends ToolsBarActivity {

    private RelativeLayout mRelSmartMarketTop;//顶部选择门店

    private ImageView mIvArrowRight;//右箭头

    private ViewStub mViewStubTop;//顶部布局
    private TextView mTvStoreName;//门店名称

    private TextView mTvAllStoredValue;//总储值
    private TextView mTvAllStoredPerson;//储值人数
    private TextView mTvAllStoredTradeNum;//储值交易笔数
    private ViewStub mVsSmartMarketCouponInfo;//优惠券布局
    private TextView mTvAllCouponValue;//优惠券总额
    private TextView mTvAllCouponSum;//优惠券总张数
    private TextView mTvAllCouponTradeValue;//优惠券交易金额
    private TextView mTvWriteOffNum;//核销张数
    private StoreInfoBean currentStoreBean;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market_store;
    }

    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);

        mViewStubTop = v(R.id.vs_smart_market_top);
        // Both stubs are inflated before the v() lookups below, because their child views only
        // exist after inflation.
        mViewStubTop.inflate();

        mVsSmartMarketCouponInfo = v(R.id.vs_smart_market_couponInfo);
        mVsSmartMarketCouponInfo.inflate();

        // 顶部选择门店
        mRelSmartMarketTop = v(R.id.rel_smart_market_top);
        // 门店名称
        mTvStoreName = v(R.id.tv_top_store_name);
        // 右侧箭头
        mIvArrowRight = v(R.id.iv_arrow_right);

        // 总储值
        mTvAllStoredValue = v(R.id.tv_all_stored_value);
        // 总储值人数
        mTvAllStoredPerson = v(R.id.tv_all_stored_person);
        // 总储值笔数
        mTvAllStoredTradeNum = v(R.id.tv_all_stored_trade_num);
        // 发放总额
        mTvAllCouponValue = v(R.id.tv_all_coupon_value);
        // 发放总张数
        mTvAllCouponSum = v(R.id.tv_all_coupon_sum);
        // 优惠券交易金额
        mTvAllCouponTradeValue = v(R.id.tv_all_coupon_trade_value);
        // 核销张数
        mTvWriteOffNum = v(R.id.tv_write_off_num);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is accepted only if it has a store name, and that name becomes the title.
        if (60 == requestCode && RESULT_OK == resultCode) {
            StoreInfoBean tempStoreInfoBean = (StoreInfoBean) data.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
            if (tempStoreInfoBean != null && !TextUtils.isEmpty(tempStoreInfoBean.getStoreName())) {
                currentStoreBean = tempStoreInfoBean;
                setTitle(currentStoreBean.getStoreName());
            }

        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Any role can open the picker here; setData adds the arrow drawable only for admins.
            case R.id.tv_bar_center:
                Intent intent = new Intent(SmartMarketStoreAct.this, SelectStoreAct.class);
                intent.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN",currentStoreBean);
                intent.putExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE",false);
                startActivityForResult(intent,60);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the store picker, so the figures follow
        // the current store.
        getStoredValue();
    }
    /**
     * 获取储值及优惠券数据
     */
    private void getStoredValue() {
        // Without a store, neither request is sent.
        if (currentStoreBean != null) {
            postForWeb(95, new Gson().toJson(currentStoreBean));
            postForWeb(110,new Gson().toJson(currentStoreBean));
        }
    }

    @Override
    public void onReqSuccess(int module, ResponseBean response) {
        super.onReqSuccess(module, response);
        String errorType = response.errorType;
        boolean isSuccess = false;
        if (errorType == null) {
            isSuccess = true;
        }
        String msg = response.message;
        if (isSuccess && 95 == module) {
            //成功
            CouponStatBean s = (CouponStatBean) response.data;
            // Holds the recharge value amount. It is formatted with formatWan only when non-empty;
            // otherwise the view keeps its existing text.
            String newCustomerCount = s.getRechargeValueAmount(); //总储值
            int allCount = s.getMemberNum();//储值人数
            int orderCount = s.getRechargeValueNum();//储值交易笔数
            if (!TextUtils.isEmpty(newCustomerCount)) {
                mTvAllStoredValue.setText(MoneyUtils.formatWan(newCustomerCount));
            }
            // The two counts are ints, so they are always written, as 0 when absent.
            mTvAllStoredPerson.setText(String.valueOf(allCount));
            mTvAllStoredTradeNum.setText(String.valueOf(orderCount));
        } else if (!isSuccess && 95 == module) {
            //失败
            Toast.makeText(SmartMarketStoreAct.this, msg, Toast.LENGTH_SHORT).show();
        }else if (110 == module) {
            // Request 110 checks success on its own here. A failure shows the message as a
            // centered toast, while a failed 95 uses a plain Toast.
            if (response.errorType==null) {
                CouponStatBean s = (CouponStatBean) response.data;
                String couponSellAmt = s.getCouponSellAmt();//优惠券总额
                String couponSellNum = s.getCouponSellNum();//优惠券总张数
                String couponOrderAmt = s.getCouponOrderAmt(); //优惠券交易金额
                String couponUsedNum = s.getCouponUsedNum();//核销张数
                if (!TextUtils.isEmpty(couponSellAmt)) {//优惠券总额
                    // Only the total amount goes through formatWan. The count, order amount and
                    // write-off count are shown as the raw strings from the response.
                    mTvAllCouponValue.setText(MoneyUtils.formatWan(couponSellAmt));

                }
                mTvAllCouponSum.setText(couponSellNum);//优惠券总张数
                mTvAllCouponTradeValue.setText(couponOrderAmt);//优惠券交易金额
                mTvWriteOffNum.setText(couponUsedNum);//核销张数
            }else {
                ToastUtils.showCenterToast(""+response.message);
            }

        }
    }
    @Override
    public void setData() {
        super.setData();
        Intent intent = getIntent();
        // The starting store comes from the launching intent and sets the title.
        // A page's openPageFromClass hands the store as its JSON text.
        java.io.Serializable store = intent.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
        // A String extra is parsed into a StoreInfoBean with Gson; any other value is cast
        // directly.
        currentStoreBean = store instanceof String ? new Gson().fromJson((String) store, StoreInfoBean.class) : (StoreInfoBean) store;

        // 设置标题
        setTitle(currentStoreBean.getStoreName());
        // The inflated top bar's store name and arrow are hidden, and the title bar shows the
        // store instead.
        mTvStoreName.setVisibility(View.GONE);
        mIvArrowRight.setVisibility(View.GONE);
        setOnClickListeners(tvBarC);
        // Only admins get the down-arrow drawable on the title, though the title is clickable for
        // every role.
        if (isAdmin()){
            tvBarC.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_arow, 0);
        }
    }
}
