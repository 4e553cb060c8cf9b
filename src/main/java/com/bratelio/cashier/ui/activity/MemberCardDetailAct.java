/*
 * Shows one member card: its holder id, phone, balance, frozen amount and coupon count, plus rows
 * leading to balance records, stored-value records, refunds and coupons. setData reads the account
 * bean and store id from the Intent. It builds three request beans that share the holder's vip
 * user id and a store id, which falls back to "all". onResume requests the balance (98) and the
 * coupon count (109) each time the screen returns, and onReqSuccess fills the views. The balance
 * block lives in one of two ViewStubs, inflated on the first balance response and reused on later
 * ones.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.VipAccountBean;
import com.bratelio.cashier.bean.request.AccountInfo;
import com.bratelio.cashier.bean.request.PagedStoreVipRequest;
import com.bratelio.cashier.bean.request.TicketStatusRequest;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.ReflectUtils;
import com.bratelio.cashier.utils.StatusBarUtils;

import java.math.BigDecimal;

import api.ApiConfig;

public class MemberCardDetailAct extends ToolsBarActivity {
    private RelativeLayout mRelBalanceRefund;
    private RelativeLayout mRelCoupon;
    private RelativeLayout mRelBalanceRecord;
    private RelativeLayout mRelStoredRecord;
    private ImageView mIvPhoto;
    private TextView mTvTQUserId;
    private TextView mTvIphoneNumber;
    private LinearLayout mLayoutTopLine;
    private TextView mTvCouponNumber;
    private ViewStub mVsPersonMoneyCensus;
    private ViewStub mVsPersonFrozenMoneyCensus;
    /**
     * These flags are set by the inflate listeners so onReqSuccess can tell whether a stub has
     * already been inflated; a ViewStub can be inflated only once.
     */
    private boolean isVsMoneyInflate;
    private boolean isVsFrozenMoneyInflate;

    private TextView mTvFrozenAmt;
    private TextView mTvBalanceHit;
    private TextView mTvBalance;

    private TicketStatusRequest memberCardDetailRequestBean;
    private String vipUserId;
    private String storeId;

    private PagedStoreVipRequest mBalanceRecordRequestBean;
    private PagedStoreVipRequest mStoredRecordRequestBean;

    private String STOREID_DEFAULT = "all";

    @Override
    public int getLayoutResID() {
        return R.layout.activity_member_card_detail;
    }



    /**
     * This must be called after the frozen stub is inflated, because these ids live in its layout.
     * It finds the same balance views as findMoneyCensusView plus the frozen amount view.
     */
    private void findFrozenMoneyCensusView() {
        mTvFrozenAmt = v(R.id.tv_frozenAmt);
        mTvBalanceHit = v(R.id.tv_balance_hit);
        mTvBalance = v(R.id.tv_balance);
    }

    private void findMoneyCensusView() {
        mTvBalanceHit = v(R.id.tv_balance_hit);
        mTvBalance = v(R.id.tv_balance);
    }

    /**
     * 冻结金额会出现 金额数据  2套处理刷新UI
     */
    private void setFrozenMoneyCensusData(String acctBal, int accType, String frozenAmt) {
        String unitAccSymbol = getResources().getString(R.string.moneyFlag);
        String frozenStr = unitAccSymbol + frozenAmt;
        mTvFrozenAmt.setText(frozenStr);

        setMoneyCensusData(acctBal, accType);
    }

    /**
     * 余额
     */
    private void setMoneyCensusData(String acctBal, int accType) {
        //余额
        String compartLittle = getResources().getString(R.string._0_00);
        String personBalanceUnit = getResources().getString(R.string.person_balance_unit);
        String shareBalanceUnit = getResources().getString(R.string.share_balance_unit);

        String balance = TextUtils.isEmpty(acctBal) ? compartLittle : acctBal;
        String balanceHit = (accType == 0) ? personBalanceUnit : shareBalanceUnit;

        mTvBalance.setText(balance);
        mTvBalanceHit.setText(balanceHit);

    }


    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.color_F5F5F5);

        setTitle(getResources().getString(R.string.member_card_detail));

        mIvPhoto = v(R.id.img_account_logo);
        mTvTQUserId = v(R.id.tv_tq_userid);
        mTvIphoneNumber = v(R.id.tv_iphone_number);
        mLayoutTopLine = v(R.id.ll_top_zero_line);

        mTvCouponNumber = v(R.id.tv_coupon_number);//优惠卷

        mRelBalanceRecord = v(R.id.rel_balance_record);//余额明细
        mRelStoredRecord = v(R.id.rel_stored_record);//储值明细
        mRelBalanceRefund = v(R.id.rel_balance_refund);//余额退款

        mRelCoupon = v(R.id.rel_coupon);//优惠卡券

        //余额信息
        mVsPersonMoneyCensus = v(R.id.vs_person_money_census);
        mVsPersonFrozenMoneyCensus = v(R.id.vs_person_frozen_money_census);

        // The listeners are attached here, before any response can trigger inflate, so the flags
        // are always set on the first inflation.
        mVsPersonMoneyCensus.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isVsMoneyInflate = true;
            }
        });
        mVsPersonFrozenMoneyCensus.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isVsFrozenMoneyInflate = true;
            }
        });

    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        String url = "";
        String urlParam = "";
        switch (viewId) {
            case R.id.rel_balance_record://余额明细
                Intent intentBalanceRecord = new Intent(this, BalanceRecordAct.class);
                intentBalanceRecord.putExtra("INTENT_PUT_KEY_BALANCE_RECORD", mBalanceRecordRequestBean);
                startActivity(intentBalanceRecord);
                break;
            case R.id.rel_stored_record://储值明细
                Intent intentStoredRecord = new Intent(this, StoredRecordAct.class);
                intentStoredRecord.putExtra("INTENT_PUT_KEY_STORED_RECORD", mStoredRecordRequestBean);
                startActivity(intentStoredRecord);
                break;
            case R.id.rel_balance_refund: //余额退款
                if (memberCardDetailRequestBean != null) {
                    urlParam = ReflectUtils.toQueryString(memberCardDetailRequestBean, true);
                }
                url = ApiConfig.UrlConstants.BALANCE_REFUND_URL + urlParam;
                FrgActivity.start(this, WebFrg.class.getName(), "",
                        SingleFrg.setBundle(url), true, true);
                break;
            case R.id.rel_coupon://优惠卡券
                if (memberCardDetailRequestBean != null) {
                    urlParam = ReflectUtils.toQueryString(memberCardDetailRequestBean, true);
                }
                url = ApiConfig.UrlConstants.COUPON_URL + urlParam;
                FrgActivity.start(this, WebFrg.class.getName(), "",
                        SingleFrg.setBundle(url), true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean responseBean) {
        super.onReqSuccess(requestCode, responseBean);
        if (98 == requestCode) {//获取余额信息
            // An error or empty data leaves the previously shown values untouched.
            if (null != responseBean.errorType) {
                return;
            }
            AccountInfo info = (AccountInfo) responseBean.data;
            if (null == info) {
                return;
            }

            String compartLittle = getResources().getString(R.string._0_00);
            String holderVipUserId = (memberCardDetailRequestBean != null) ? memberCardDetailRequestBean.getVipUserId() : "";
            String useMobile = info.getUseMobile();

            String unitAccSymbol = getResources().getString(R.string.moneyFlag);
            String acctBal = unitAccSymbol + info.getAcctCbal();
            int accType = info.getAccType();
            String frozenAmt = info.getFrozenAmt();


            mTvTQUserId.setText(TextUtils.isEmpty(holderVipUserId) ? "" : holderVipUserId);
            mTvIphoneNumber.setText(TextUtils.isEmpty(useMobile) ? "" : useMobile);
            mTvIphoneNumber.setVisibility(TextUtils.isEmpty(useMobile) ? View.GONE : View.VISIBLE);


            //========加载个人维度金额==========

            if (isVsMoneyInflate) {
                setMoneyCensusData(acctBal, accType);
                return;
            }

            if (isVsFrozenMoneyInflate) {
                setFrozenMoneyCensusData(acctBal, accType, frozenAmt);
                return;
            }

            /**
             * 只有冻结不是默认值 且frozenAmt存在 ,则显示冻结金额
             */

            if (!TextUtils.isEmpty(frozenAmt) && (new BigDecimal(compartLittle).compareTo(new BigDecimal(frozenAmt)) != 0)) {
                // inflate() fires the listener set in initView, which sets isVsFrozenMoneyInflate
                // so the next response refreshes instead of inflating again.
                mVsPersonFrozenMoneyCensus.inflate();//个人冻结金额
                findFrozenMoneyCensusView();
                setFrozenMoneyCensusData(acctBal, accType, frozenAmt);
            } else {
                mVsPersonMoneyCensus.inflate();//个人余额
                findMoneyCensusView();
                setMoneyCensusData(acctBal, accType);
            }


        } else if (109 == requestCode) {
            if (null != responseBean.errorType) {
                return;
            }

            // The response data is cast and unboxed to an int and inserted into the coupon count
            // format string.
            int couponNum = (int) responseBean.data;
            String couponNumFormat = String.format(getResources().getString(R.string.member_coupon_num_format), couponNum);
            mTvCouponNumber.setText(couponNumFormat);//优惠卡券数字
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are fired on every resume, so returning from the refund or coupon web
        // pages refreshes the balance and the coupon count.
        postForWeb(98, new Gson().toJson(memberCardDetailRequestBean));
        //优惠卷张数
        postForWeb(109, new Gson().toJson(memberCardDetailRequestBean));
    }

    @Override
    public void setData() {
        super.setData();

        // setData uses the row views found in initView and builds the beans that onResume
        // serializes.
        Intent intent = getIntent();//接收会员卡参数
        VipAccountBean vipAccountBean = (VipAccountBean) intent.getSerializableExtra("INTENT_PUT_KEY_MEMBER_INFOR");
        storeId = intent.getStringExtra("INTENT_PUT_KEY_MEMBER_INFOR_STOREID");

        setOnClickListeners(mRelStoredRecord, mRelBalanceRecord, mRelBalanceRefund, mRelCoupon);

        memberCardDetailRequestBean = new TicketStatusRequest();
        mBalanceRecordRequestBean = new PagedStoreVipRequest();
        mStoredRecordRequestBean = new PagedStoreVipRequest();

        // Without the account bean, the vip user id stays unset in all three beans, while the
        // store id below is still applied.
        if (vipAccountBean != null) {
            String holderVipUserId = vipAccountBean.getHolderVipUserId();
            memberCardDetailRequestBean.setVipUserId(holderVipUserId);
            mBalanceRecordRequestBean.setVipUserId(holderVipUserId);
            mStoredRecordRequestBean.setVipUserId(holderVipUserId);

        }
        // The same store id, or "all" when it is empty, goes into all three beans so the detail,
        // balance record and stored record queries cover one store.
        memberCardDetailRequestBean.setStoreId(TextUtils.isEmpty(storeId) ? STOREID_DEFAULT : storeId);
        mBalanceRecordRequestBean.setStoreId(TextUtils.isEmpty(storeId) ? STOREID_DEFAULT : storeId);
        mStoredRecordRequestBean.setStoreId(TextUtils.isEmpty(storeId) ? STOREID_DEFAULT : storeId);
    }
}
