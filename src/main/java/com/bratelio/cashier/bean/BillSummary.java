/*
 * Daily bill total with its count and sum kept as strings; getCreDt reformats the date for
 * display.
 */
package com.bratelio.cashier.bean;

/**
 * 账单日汇总：日期、笔数、金额
 */
public class BillSummary extends BaseBean {
    public String creDt;//account date
    public String tranCount;//交易总笔数
    public String tranSum;//交易总计

    /**
     * creDt 为 yyyyMMdd，返回 yyyy-MM-dd
     */
    public String getCreDt() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(creDt);
        // The second insert at 7 counts the first dash: "12345678" becomes "1234-5678" and then
        // "1234-56-78". creDt needs at least six characters, or insert throws
        // StringIndexOutOfBoundsException.
        stringBuffer.insert(4, "-");
        stringBuffer.insert(7, "-");
        return stringBuffer.toString();
    }
}
