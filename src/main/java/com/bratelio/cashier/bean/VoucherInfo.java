/*
 * Holds one voucher's ticket, amount, price, title, type, expiry and count, all as strings.
 */
package com.bratelio.cashier.bean;

public class VoucherInfo extends BaseBean {

    public String voucherTicket;
    public String amount;
    public String price;
    public String title;
    public String type;
    public String expireTime;
    public String count;

}
