/*
 * Holds one home report row for a trade date and pay type, with every amount and count kept as a
 * string. Positive and negative trade amounts, counts and fees sit in separate fields rather than
 * one signed total, so a caller combining them has to parse each string. toString lists all
 * fifteen fields under the label HomeReportBean.
 */
package com.bratelio.cashier.bean;

//首页报表
public class HomeReport extends BaseBean {

    public String tradeDate;
    public String payType;
    public String positiveTradeAmount;
    public String positiveTradeTotal;
    public String negativeTradeAmount;
    public String negativeTradeTotal;
    /**
     * Fee amounts are split into positive and negative parts in the same way, and no count field
     * goes with them.
     */
    public String positiveRecfeeAmount;
    public String negativeRecfeeAmount;
    public String accountAmt;
    public String dcepTradeAmount;//数字人民币交易金额
    public String easyPayAccountAmt;
    public String realFeeAmt;
    public String sumQueryTradeAmt;//交易总额
    public String sumQueryTradeCount;//交易总笔数
    public String tradeTotal;//交易笔数

    @Override
    public String toString() {
        return "HomeReportBean{" +
                "tradeDate='" + tradeDate + '\'' +
                ", payType='" + payType + '\'' +
                ", positiveTradeAmount=" + positiveTradeAmount +
                ", positiveTradeTotal=" + positiveTradeTotal +
                ", negativeTradeAmount='" + negativeTradeAmount + '\'' +
                ", negativeTradeTotal=" + negativeTradeTotal +
                ", positiveRecfeeAmount='" + positiveRecfeeAmount + '\'' +
                ", negativeRecfeeAmount='" + negativeRecfeeAmount + '\'' +
                ", accountAmt='" + accountAmt + '\'' +
                ", dcepTradeAmount='" + dcepTradeAmount + '\'' +
                ", easyPayAccountAmt='" + easyPayAccountAmt + '\'' +
                ", realFeeAmt='" + realFeeAmt + '\'' +
                ", sumQueryTradeAmt='" + sumQueryTradeAmt + '\'' +
                ", sumQueryTradeCount='" + sumQueryTradeCount + '\'' +
                ", tradeTotal=" + tradeTotal +
                '}';
    }
}
