/*
 * Holds coupon and recharge statistics for the flow page in private fields with plain getters and
 * setters. Most values are strings kept as received. memberNum and rechargeValueNum are ints, so
 * they read 0 when never set, while the string fields read null.
 */
package com.bratelio.cashier.bean;

/**
 * Description：流水页优惠券/权益金统计
 */
public class CouponStatBean extends BaseBean {

    /**
     * memberNum:"入账会员人数",
     * couponSellNum:"售卖数量",
     * couponSellAmt:"售卖金额总计",
     * couponUsedNum: "使用数量",
     * couponOrderAmt: "核销金额总计",
     * rechargeValueAmount : "充值总金额",
     * rechargeValueNum : "充值次数",
     * couponAmtAvg：“优惠券单均消费”
     * rechargeValueAvg: "充值券单均消费",
     * totalBalance: "余额"
     */

    private int memberNum;
    /**
     * The counts are strings too, so callers must parse them before doing arithmetic.
     */
    private String couponSellNum;
    private String couponSellAmt;
    private String couponUsedNum;
    private String couponOrderAmt;
    /**
     * Stored as given. Nothing here derives it from couponOrderAmt and couponUsedNum.
     */
    private String couponAmtAvg;
    private String rechargeValueAmount;
    private int rechargeValueNum;
    /**
     * Also stored as given, not computed from rechargeValueAmount and rechargeValueNum.
     */
    private String rechargeValueAvg;
    /**
     * Null until setTotalBalance is called, so check before formatting it.
     */
    private String totalBalance;

    public String getCouponAmtAvg() {
        return couponAmtAvg;
    }

    public String getCouponOrderAmt() {
        return couponOrderAmt;
    }

    public String getCouponSellAmt() {
        return couponSellAmt;
    }

    public String getCouponSellNum() {
        return couponSellNum;
    }

    public String getCouponUsedNum() {
        return couponUsedNum;
    }

    /**
     * Returns 0 when the value was never set, which cannot be told apart from a real zero.
     */
    public int getMemberNum() {
        return memberNum;
    }

    public String getRechargeValueAmount() {
        return rechargeValueAmount;
    }

    public String getRechargeValueAvg() {
        return rechargeValueAvg;
    }

    public int getRechargeValueNum() {
        return rechargeValueNum;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setCouponAmtAvg(String couponAmtAvg) {
        this.couponAmtAvg = couponAmtAvg;
    }

    public void setCouponOrderAmt(String couponOrderAmt) {
        this.couponOrderAmt = couponOrderAmt;
    }

    public void setCouponSellAmt(String couponSellAmt) {
        this.couponSellAmt = couponSellAmt;
    }

    public void setCouponSellNum(String couponSellNum) {
        this.couponSellNum = couponSellNum;
    }

    public void setCouponUsedNum(String couponUsedNum) {
        this.couponUsedNum = couponUsedNum;
    }

    /**
     * No range check is done, so a negative value is stored as is.
     */
    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setRechargeValueAmount(String rechargeValueAmount) {
        this.rechargeValueAmount = rechargeValueAmount;
    }

    public void setRechargeValueAvg(String rechargeValueAvg) {
        this.rechargeValueAvg = rechargeValueAvg;
    }

    public void setRechargeValueNum(int rechargeValueNum) {
        this.rechargeValueNum = rechargeValueNum;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }


}
