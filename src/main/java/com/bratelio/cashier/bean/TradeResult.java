/*
 * Holds a trade outcome: tranSts, two message strings and an amount.
 */
package com.bratelio.cashier.bean;

public class TradeResult extends BaseBean {
    public String tranSts;
    public String tradeMsg;
    public String amt;
    public String msg;
}
