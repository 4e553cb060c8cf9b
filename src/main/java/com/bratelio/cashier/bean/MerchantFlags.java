/*
 * Holds two string flags, merFlag and showFlag, behind plain accessors. There is no validation or
 * default, so both start null until set.
 */
package com.bratelio.cashier.bean;

public class MerchantFlags extends BaseBean {

    private String merFlag;
    private String showFlag;

    public String getMerFlag() {
        return merFlag;
    }

    public String getShowFlag() {
        return showFlag;
    }

    public void setMerFlag(String merFlag) {
        this.merFlag = merFlag;
    }

    public void setShowFlag(String showFlag) {
        this.showFlag = showFlag;
    }
}
