/*
 * Read-only holder for a single mobile number.
 */
package com.bratelio.cashier.bean;

/**
 * 业务员信息（请求 91）
 */
public class SalesmanInfo extends BaseBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
