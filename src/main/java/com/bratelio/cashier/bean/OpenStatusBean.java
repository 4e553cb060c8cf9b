/*
 * Wraps a status code; opened() is true only for "01", and null gives false.
 */
package com.bratelio.cashier.bean;

/**
 * 电子皮肤风格检测 - 返回数据
 */

public class OpenStatusBean extends BaseBean {

    public String status;

    public boolean opened() {
        return "01".equals(status);
    }
}
