/*
 * Holds a member account holder: id, mobile number, account type, balance, membership-state flag
 * and the linked VipMemberBean list. Two display fields sit alongside these: whether to show a
 * bottom line, and a footer text. Each value sits in a private field with a getter and setter.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class VipAccountBean extends BaseBean {
    private String holderVipUserId;
    private int accType;
    //  会员账户余额 单位：分
    //    "acctCbal": "6900",
    private String acctCbal;
    private String holderMobile;
    //N 微信端没有会员身份 Y 微信端有会员身份 Z 会员身份状态异常
    //    "hasMain": "N",
    private String hasMain;
    private List<VipMemberBean> vips;
    /**
     * Starts false until setShowBottomLine changes it.
     */
    private boolean isShowBottomLine = false;
    /**
     * Defaults to the loading text until setFootText replaces it.
     */
    private String footText = "加载中";
    public VipAccountBean() {
    }

    /**
     * Leaves acctCbal and vips null, so set them separately if they are needed.
     */
    public VipAccountBean(String holderVipUserId, String holderMobile, String hasMain,int accType) {
        this.holderVipUserId = holderVipUserId;
        this.holderMobile = holderMobile;
        this.hasMain = hasMain;
        this.accType = accType;
    }

    public int getAccType() {
        return accType;
    }

    public String getAcctCbal() {
        return acctCbal;
    }

    public String getFootText() {
        return footText;
    }

    public String getHasMain() {
        return hasMain;
    }

    public String getHolderMobile() {
        return holderMobile;
    }

    public String getHolderVipUserId() {
        return holderVipUserId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this bean.
     */
    public List<VipMemberBean> getVips() {
        return vips;
    }

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public void setAcctCbal(String acctCbal) {
        this.acctCbal = acctCbal;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }

    public void setHasMain(String hasMain) {
        this.hasMain = hasMain;
    }

    public void setHolderMobile(String holderMobile) {
        this.holderMobile = holderMobile;
    }

    public void setHolderVipUserId(String holderVipUserId) {
        this.holderVipUserId = holderVipUserId;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }

    public void setVips(List<VipMemberBean> vips) {
        this.vips = vips;
    }
}
