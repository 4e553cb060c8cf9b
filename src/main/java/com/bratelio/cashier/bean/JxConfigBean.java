/*
 * Holds feature switches in private fields with getters and setters. jxSwitch and ticketStatus are
 * boxed Booleans, so they can be null when absent, and unboxing them then throws
 * NullPointerException. The other flags are primitives that default to false, and marketStatus
 * defaults to 0. toString reports only jxSwitch, mallSwitch, marketStatus and the two food
 * switches.
 */
package com.bratelio.cashier.bean;

public class JxConfigBean extends BaseBean{
    /**
     * Boxed, so null means the value was not present, which differs from false.
     */
    private Boolean jxSwitch;
    // 商城开关  Y 开   N 关
    private String mallSwitch;
    private Boolean ticketStatus;
    private int marketStatus;
    // 挂单开关
    private boolean cjApplyStatus;
    // 黑珍珠申请开关
    private boolean sdApplyStatus;
    // 电子发票开关
    private boolean electronInvoiceStatus;
    private boolean mnoFoodSwitch;
    private boolean orgFoodSwitch;


    /**
     * May return null, so compare with Boolean.TRUE.equals rather than using it directly in a
     * condition.
     */
    public Boolean getJxSwitch() {
        return jxSwitch;
    }

    /**
     * Compare against the "Y" and "N" strings. The value is null when unset.
     */
    public String getMallSwitch() {
        return mallSwitch;
    }

    public int getMarketStatus() {
        return marketStatus;
    }

    public Boolean getTicketStatus() {
        return ticketStatus;
    }

    public boolean isCjApplyStatus() {
        return cjApplyStatus;
    }

    public boolean isElectronInvoiceStatus() {
        return electronInvoiceStatus;
    }

    public boolean isMnoFoodSwitch() {
        return mnoFoodSwitch;
    }

    public boolean isOrgFoodSwitch() {
        return orgFoodSwitch;
    }

    public boolean isSdApplyStatus() {
        return sdApplyStatus;
    }

    public void setCjApplyStatus(boolean cjApplyStatus) {
        this.cjApplyStatus = cjApplyStatus;
    }

    public void setElectronInvoiceStatus(boolean electronInvoiceStatus) {
        this.electronInvoiceStatus = electronInvoiceStatus;
    }

    public void setJxSwitch(Boolean jxSwitch) {
        this.jxSwitch = jxSwitch;
    }

    public void setMallSwitch(String mallSwitch) {
        this.mallSwitch = mallSwitch;
    }

    public void setMarketStatus(int marketStatus) {
        this.marketStatus = marketStatus;
    }

    public void setMnoFoodSwitch(boolean mnoFoodSwitch) {
        this.mnoFoodSwitch = mnoFoodSwitch;
    }

    public void setOrgFoodSwitch(boolean orgFoodSwitch) {
        this.orgFoodSwitch = orgFoodSwitch;
    }

    public void setSdApplyStatus(boolean sdApplyStatus) {
        this.sdApplyStatus = sdApplyStatus;
    }

    public void setTicketStatus(Boolean ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    /**
     * Leaves out ticketStatus and the apply and invoice flags, so log output does not show them.
     */
    @Override
    public String toString() {
        return "JXConfigResponseBean{" +
                "jxSwitch=" + jxSwitch +
                ", mallSwitch='" + mallSwitch + '\'' +
                ", marketStatus=" + marketStatus +
                ", mnoFoodSwitch=" + mnoFoodSwitch +
                ", orgFoodSwitch=" + orgFoodSwitch +
                '}';
    }
}
