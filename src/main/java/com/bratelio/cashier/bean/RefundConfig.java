/*
 * Holds refundAuth and copyWriter as plain strings, null until set.
 */
package com.bratelio.cashier.bean;

public class RefundConfig extends BaseBean {

    public String refundAuth;

    public String copyWriter;
}
