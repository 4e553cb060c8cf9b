/*
 * Carries the single int toBindQrCode flag, which stays 0 until it is set.
 */
package com.bratelio.cashier.bean;

public class QrBindFlag extends BaseBean {

    /**
     * 扫码绑定标识
     */
    public int toBindQrCode;

}
