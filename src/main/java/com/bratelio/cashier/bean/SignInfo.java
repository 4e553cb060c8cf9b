/*
 * Holds the url and signUrl strings plus the toSeeFlag boolean.
 */
package com.bratelio.cashier.bean;

public class SignInfo extends BaseBean {

    public String url;
    public String signUrl;
    /**
     * 是否直接展示文件地址
     */
    public boolean toSeeFlag;
}
