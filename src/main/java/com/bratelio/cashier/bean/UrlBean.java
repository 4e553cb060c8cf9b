/*
 * Holds a single url string.
 */
package com.bratelio.cashier.bean;

/**
 * 二维码拼接参数成功后，转换成URL使用
 */

public class UrlBean extends BaseBean {

    public String url;
}
