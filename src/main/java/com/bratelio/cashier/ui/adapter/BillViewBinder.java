/*
 * Fills a bill list row from either a BillDetailBean or a BillItemBean through a
 * UniversalViewHodler, with the same steps for both bean types: pay-type icon, marker icons chosen
 * by tradeBillIcon and tradeSourceType, the discount line, a signed amount, a failure overlay,
 * then the auth and pay tags. Every conditional view is set explicitly to VISIBLE or GONE, so a
 * recycled row never keeps the previous bill's state. Tapping the row opens WebFrg inside
 * FrgActivity with a bill-detail URL built from the bean, and sends an analytics click event.
 */
package com.bratelio.cashier.ui.adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.BillDetailBean;
import com.bratelio.cashier.bean.BillItemBean;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.PayViewUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;

import api.ApiConfig;
import enums.CreditStatus;

public class BillViewBinder {

    /**
     * Binds a BillDetailBean; the row's click goes to openDetailPageAlt, the BillDetailBean
     * variant.
     */
    public static void bindBillDetail(UniversalViewHodler hodler, BillDetailBean billDetailBean) {
        hodler.setText(R.id.tv_device_type, billDetailBean.deviceType);
        // A payBalance equal to the code of CreditStatus.PBALANCE shows the balance icon whatever
        // the payType; otherwise PayViewUtils maps payType to an icon.
        if(CreditStatus.PBALANCE.getCode().equals(billDetailBean.payBalance)){
            hodler.setImageRes(R.id.iv_pay_type, R.drawable.icon_balance);
        }else{
            hodler.setImageRes(R.id.iv_pay_type, PayViewUtils.getPayTypeIcon(billDetailBean.payType));
        }

        TextView moneyView = hodler.getView(R.id.tv_money);
        TextView tvDiscount = hodler.getView(R.id.tv_discount);
        ImageView ivStored = hodler.getView(R.id.iv_stored_flag);
        ImageView ivCoupon = hodler.getView(R.id.iv_coupon_flag);
        ImageView ivCouponLjFlag = hodler.getView(R.id.iv_coupon_lj_flag);
        // Each of the four flag icons compares tradeBillIcon with its own distinct code, so at
        // most one of them is shown for a row.
        ivCouponLjFlag.setVisibility("LJCOUPON".equals(billDetailBean.tradeBillIcon) ? View.VISIBLE:View.GONE);
        ImageView ivCouponDisFlag = hodler.getView(R.id.iv_coupon_dis_flag);
        ivCouponDisFlag.setVisibility("DISCOUNTCOUPON".equals(billDetailBean.tradeBillIcon) ? View.VISIBLE:View.GONE);
        ImageView ivFood = hodler.getView(R.id.iv_food_view_flag);

        ImageView ivJiaoFeiFlag = hodler.getView(R.id.iv_jiao_fei_flag);
        ImageView ivSKD = hodler.getView(R.id.iv_skd);

        ivJiaoFeiFlag.setVisibility("CJPAY".equals(billDetailBean.tradeBillIcon)?View.VISIBLE:View.GONE);
        ivSKD.setVisibility("SKD".equals(billDetailBean.tradeBillIcon)?View.VISIBLE:View.GONE);

        TextView tvPayTag = hodler.getView(R.id.tv_pay_tag);
        // The same tradeBillIcon value also drives the text tag, but the tag codes differ from the
        // four icon codes above, so this field yields at most one icon or one tag, never both.
        bindPayTag(tvPayTag, billDetailBean.tradeBillIcon);

        TextView tvPayReturn = hodler.getView(R.id.tv_pay_return);
        // Null or empty changeType hides the label; any other text is shown unchanged.
        if (!TextUtils.isEmpty(billDetailBean.changeType)) {
            tvPayReturn.setVisibility(View.VISIBLE);
            tvPayReturn.setText(billDetailBean.changeType);
        } else {
            tvPayReturn.setVisibility(View.GONE);
        }

        // tradeSourceType picks the markers: 2 shows the stored flag, 3 the food flag, and only 1
        // or 4 allow the coupon flag and the discount line; any other value hides all of them.
        if (2 == billDetailBean.tradeSourceType) {
            ivStored.setVisibility(View.VISIBLE);
        } else {
            ivStored.setVisibility(View.GONE);
        }

        if (3 == billDetailBean.tradeSourceType) {
            ivFood.setVisibility(View.VISIBLE);
        } else {
            ivFood.setVisibility(View.GONE);
        }

        if (4 == billDetailBean.tradeSourceType || 1 == billDetailBean.tradeSourceType) {
            if (!TextUtils.isEmpty(billDetailBean.useCoupon)) {
                ivCoupon.setVisibility(View.VISIBLE);
            } else {
                ivCoupon.setVisibility(View.GONE);
            }

            // The text depends on which amounts are non-empty: couponSellAmt "10" and couponAmt
            // "2" give "售券10 优惠2", couponSellAmt "10" alone gives "售券10", and neither hides the
            // line.
            if (!TextUtils.isEmpty(billDetailBean.couponSellAmt) && !TextUtils.isEmpty(billDetailBean.couponAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("售券" + billDetailBean.couponSellAmt + " 优惠" + billDetailBean.couponAmt);
            } else if (!TextUtils.isEmpty(billDetailBean.couponSellAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("售券" + billDetailBean.couponSellAmt);
            } else if (!TextUtils.isEmpty(billDetailBean.couponAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("优惠" + billDetailBean.couponAmt);
            } else {
                tvDiscount.setVisibility(View.GONE);
            }

        } else {
            ivCoupon.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        }

        // The cover starts hidden and is shown again below only for failed bills, so a reused row
        // does not keep an old overlay.
        View view = hodler.getView(R.id.view_cover);
        view.setVisibility(View.GONE);

        // setFlags replaces all paint flags with the anti-alias flag alone, which clears any
        // strike-through left from when this view last showed a failed bill.
        moneyView.getPaint().setFlags(1);
        // Only a tranIdent of exactly "-" gives the red colour and a minus sign; any other value,
        // null included, gives a plus sign, e.g. amt "5.00" shows as "-5.00" or "+5.00".
        if ("-".equals(billDetailBean.tranIdent)) {
            moneyView.setTextColor(moneyView.getResources().getColor(R.color.c_ff3b30));
            moneyView.setText("-" + billDetailBean.amt);
        } else {
            moneyView.setTextColor(moneyView.getResources().getColor(R.color.c_333333));
            moneyView.setText("+" + billDetailBean.amt);
        }

        // A status description containing 失败 (failed) strikes through the amount and shows the
        // cover; tranStsDesc must be non-null here.
        if (billDetailBean.tranStsDesc.contains("失败")) {
            moneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setVisibility(View.VISIBLE);
        }
        // 预授权
        TextView tvAuth = hodler.getView(R.id.tv_auth_tag);
        bindAuthTag(tvAuth, billDetailBean.tradeTypeDesc);

        // The listener captures this bean, so each rebind replaces the target of the previous one.
        hodler.getRootView().setOnClickListener(v -> {
            openDetailPageAlt(billDetailBean, v);
        });
    }

    /**
     * Same steps as bindBillDetail for a BillItemBean, except that the click goes to
     * openDetailPage.
     */
    public static void bindBillDetailAlt(UniversalViewHodler hodler, BillItemBean billDetailBean) {
        hodler.setText(R.id.tv_device_type, billDetailBean.deviceType);
        if(CreditStatus.PBALANCE.getCode().equals(billDetailBean.payBalance)){
            hodler.setImageRes(R.id.iv_pay_type, R.drawable.icon_balance);
        }else{
            hodler.setImageRes(R.id.iv_pay_type, PayViewUtils.getPayTypeIcon(billDetailBean.payType));
        }

        TextView moneyView = hodler.getView(R.id.tv_money);
        TextView tvDiscount = hodler.getView(R.id.tv_discount);
        ImageView ivStored = hodler.getView(R.id.iv_stored_flag);
        ImageView ivCoupon = hodler.getView(R.id.iv_coupon_flag);
        ImageView ivCouponLjFlag = hodler.getView(R.id.iv_coupon_lj_flag);
        ivCouponLjFlag.setVisibility("LJCOUPON".equals(billDetailBean.tradeBillIcon) ? View.VISIBLE:View.GONE);
        ImageView ivCouponDisFlag = hodler.getView(R.id.iv_coupon_dis_flag);
        ivCouponDisFlag.setVisibility("DISCOUNTCOUPON".equals(billDetailBean.tradeBillIcon) ? View.VISIBLE:View.GONE);
        ImageView ivFood = hodler.getView(R.id.iv_food_view_flag);

        ImageView ivJiaoFeiFlag = hodler.getView(R.id.iv_jiao_fei_flag);
        ImageView ivSKD = hodler.getView(R.id.iv_skd);
        ivJiaoFeiFlag.setVisibility("CJPAY".equals(billDetailBean.tradeBillIcon)?View.VISIBLE:View.GONE);
        ivSKD.setVisibility("SKD".equals(billDetailBean.tradeBillIcon)?View.VISIBLE:View.GONE);

        TextView tvPayTag = hodler.getView(R.id.tv_pay_tag);
        bindPayTag(tvPayTag, billDetailBean.tradeBillIcon);

        TextView tvPayReturn = hodler.getView(R.id.tv_pay_return);
        if (!TextUtils.isEmpty(billDetailBean.changeType)) {
            tvPayReturn.setVisibility(View.VISIBLE);
            tvPayReturn.setText(billDetailBean.changeType);
        } else {
            tvPayReturn.setVisibility(View.GONE);
        }

        if (2 == billDetailBean.tradeSourceType) {
            ivStored.setVisibility(View.VISIBLE);
        } else {
            ivStored.setVisibility(View.GONE);
        }

        if (3 == billDetailBean.tradeSourceType) {
            ivFood.setVisibility(View.VISIBLE);
        } else {
            ivFood.setVisibility(View.GONE);
        }

        if (4 == billDetailBean.tradeSourceType || 1 == billDetailBean.tradeSourceType) {
            if (!TextUtils.isEmpty(billDetailBean.useCoupon)) {
                ivCoupon.setVisibility(View.VISIBLE);
            } else {
                ivCoupon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(billDetailBean.couponSellAmt) && !TextUtils.isEmpty(billDetailBean.couponAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("售券" + billDetailBean.couponSellAmt + " 优惠" + billDetailBean.couponAmt);
            } else if (!TextUtils.isEmpty(billDetailBean.couponSellAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("售券" + billDetailBean.couponSellAmt);
            } else if (!TextUtils.isEmpty(billDetailBean.couponAmt)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("优惠" + billDetailBean.couponAmt);
            } else {
                tvDiscount.setVisibility(View.GONE);
            }

        } else {
            ivCoupon.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        }

        View view = hodler.getView(R.id.view_cover);
        view.setVisibility(View.GONE);

        moneyView.getPaint().setFlags(1);
        if ("-".equals(billDetailBean.tranIdent)) {
            moneyView.setTextColor(moneyView.getResources().getColor(R.color.c_ff3b30));
            moneyView.setText("-" + billDetailBean.amt);
        } else {
            moneyView.setTextColor(moneyView.getResources().getColor(R.color.c_333333));
            moneyView.setText("+" + billDetailBean.amt);
        }

        if (billDetailBean.tranStsDesc.contains("失败")) {
            moneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setVisibility(View.VISIBLE);
        }
        // 预授权
        TextView tvAuth = hodler.getView(R.id.tv_auth_tag);
        bindAuthTag(tvAuth, billDetailBean.tradeTypeDesc);

        hodler.getRootView().setOnClickListener(v -> {
            openDetailPage(billDetailBean, v);
        });
    }

    /**
     * Builds the detail URL from the bean and opens it; null or empty payBalance and creDt become
     * empty strings, giving e.g. "...&payBalance=&creDt=", while a null uuid, payType or tranIdent
     * is appended as the text null.
     */
    @SensorsDataInstrumented
    private static void openDetailPage(BillItemBean billDetailBean, View view) {

        String payBalance=TextUtils.isEmpty(billDetailBean.payBalance)?"":billDetailBean.payBalance;
        String creDt=!TextUtils.isEmpty(billDetailBean.creDt)?billDetailBean.creDt:"";

        Bundle bunle = WebFrg.setBundle(ApiConfig.UrlConstants.BILL_DETAIL_URL + "?" +
                "uuid=" + billDetailBean.uuid + "&" +
                "payType=" + billDetailBean.payType + "&" +
                "tranIdent=" + billDetailBean.tranIdent + "&" +
                "payBalance=" + payBalance + "&" +
                "creDt=" + creDt
        );
        FrgActivity.start(view.getContext(), WebFrg.class.getName(), bunle,true);
        // The event carries creDt, the second space-separated token of creTm, amt, and 失败 or 成功
        // from tranStsDesc, so creTm must contain a space, e.g. "day time" sends "time".
        SensorsEventTracker.getInstance().trackModButtonClickSimple(SensorsEventTracker.realTimeBookPage,
                "交易账单", "交易list", billDetailBean.creDt, billDetailBean.creTm.split(" ")[1], billDetailBean.amt,billDetailBean.tranStsDesc.contains("失败")?"失败":"成功");

        // Reports the clicked view to SensorsDataAutoTrackHelper after the custom event has been
        // sent.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Does the same as openDetailPage but reads a BillDetailBean, so both list sources open the
     * same URL format and send the same event.
     */
    @SensorsDataInstrumented
    private static void openDetailPageAlt(BillDetailBean billDetailBean, View view) {
        String payBalance=TextUtils.isEmpty(billDetailBean.payBalance)?"":billDetailBean.payBalance;
        String creDt=!TextUtils.isEmpty(billDetailBean.creDt)?billDetailBean.creDt:"";

        Bundle bunle = WebFrg.setBundle(ApiConfig.UrlConstants.BILL_DETAIL_URL + "?" +
                "uuid=" + billDetailBean.uuid + "&" +
                "payType=" + billDetailBean.payType + "&" +
                "tranIdent=" + billDetailBean.tranIdent + "&" +
                "payBalance=" + payBalance + "&" +
                "creDt=" + creDt
        );
        FrgActivity.start(view.getContext(), WebFrg.class.getName(), bunle,true);
        SensorsEventTracker.getInstance().trackModButtonClickSimple(SensorsEventTracker.realTimeBookPage,
                "交易账单", "交易list", billDetailBean.creDt, billDetailBean.creTm.split(" ")[1], billDetailBean.amt,billDetailBean.tranStsDesc.contains("失败")?"失败":"成功");

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Any non-empty tradeType is shown as the tag text; only the exact strings 预授权(不入账) and 预授权完成
     * enable it, other text shows disabled, and null or empty hides the tag.
     */
    public static void bindAuthTag(TextView tv, String tradeType) {
        if (!TextUtils.isEmpty(tradeType)) {
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled("预授权(不入账)".equals(tradeType)
                    || "预授权完成".equals(tradeType) ? true : false);
            tv.setText(tradeType);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Maps four exact codes to fixed labels: XZW and P show enabled, Q and Y show disabled, and
     * any other value, null included, hides the tag.
     */
    public static void bindPayTag(TextView tv, String tradeType) {
        if ("XZW".equals(tradeType)) {
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled(true);
            tv.setText("小程序下单(不入账)");
        } else if ("Q".equals(tradeType)) {
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled(false);
            tv.setText("收货后退款");
        } else if ("Y".equals(tradeType)) {
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled(false);
            tv.setText("收货前退款(不入账)");
        } else if ("P".equals(tradeType)) {
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled(true);
            tv.setText("顾客收货到账");
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
