/*
 * Holds one installment option: its period count and fee amounts as strings.
 */
package com.bratelio.cashier.bean;

public class FeeInfo extends BaseBean {

    /**
     * 分期数
     */
    public int np;

    /**
     * 手续费
     */
    public String eachFee;

    /**
     * 本金&手续费
     */
    public String prinAndFee;
}
