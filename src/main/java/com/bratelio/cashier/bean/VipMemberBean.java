/*
 * Holds one linked member: a vipUserId, a mobile number and the same Y/N/Z hasMain flag that
 * VipAccountBean uses, behind plain getters and setters.
 */
package com.bratelio.cashier.bean;

public class VipMemberBean extends BaseBean {
    // N 微信端没有会员身份 Y 微信端有会员身份 Z 会员身份状态异常
    //"hasMain": "N"
    private String hasMain;
    private String vipUserId;
    private String mobile;

    public String getHasMain() {
        return hasMain;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVipUserId() {
        return vipUserId;
    }

    public void setHasMain(String hasMain) {
        this.hasMain = hasMain;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVipUserId(String vipUserId) {
        this.vipUserId = vipUserId;
    }
}
