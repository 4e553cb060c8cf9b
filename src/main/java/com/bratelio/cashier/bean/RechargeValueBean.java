/*
 * Holds the recharge total amount as a string and the recharge count as an int, with plain
 * accessors. The count reads 0 until it is set.
 */
package com.bratelio.cashier.bean;

/**
 * Description：流水页统计
 */
public class RechargeValueBean extends BaseBean {


    /**
     * rechargeValueNum : "充值次数"
     * rechargeValueAmount : "充值总金额"
     */

    private String rechargeValueAmount;
    /**
     * An int, unlike the amount, which is kept as a string.
     */
    private int rechargeValueNum;

    public String getRechargeValueAmount() {
        return rechargeValueAmount;
    }

    public int getRechargeValueNum() {
        return rechargeValueNum;
    }

    public void setRechargeValueAmount(String rechargeValueAmount) {
        this.rechargeValueAmount = rechargeValueAmount;
    }

    public void setRechargeValueNum(int rechargeValueNum) {
        this.rechargeValueNum = rechargeValueNum;
    }
}
