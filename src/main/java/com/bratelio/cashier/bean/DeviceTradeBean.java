/*
 * Holds one trade row for a device's trade list: date, device name, amount, balance, payment type,
 * trade type and order identifier, plus adapterType and footText set by callers. Each value sits
 * in a private field with a plain getter and setter. The int fields default to 0 and the strings
 * to null, except footText.
 */
package com.bratelio.cashier.bean;

public class DeviceTradeBean extends BaseBean {
    private String id;
    private String tradeDate;
    private String deviceName;
    private String payBalance;
    private String amt;
    /**
     * Reads 0 until setAdapterType is called.
     */
    private int adapterType;
    private String payType;
    /**
     * Reads 0 until set, just as adapterType does.
     */
    private int tradeType;
    private String tranIdent;
    /**
     * Starts as an empty string, so getFootText returns "" rather than null unless null is set
     * explicitly.
     */
    private String footText = "";

    public int getAdapterType() {
        return adapterType;
    }

    public String getAmt() {
        return amt;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFootText() {
        return footText;
    }

    public String getId() {
        return id;
    }

    public String getPayBalance() {
        return payBalance;
    }

    public String getPayType() {
        return payType;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getTranIdent() {
        return tranIdent;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Accepts null, which then replaces the empty-string default.
     */
    public void setFootText(String footText) {
        this.footText = footText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPayBalance(String payBalance) {
        this.payBalance = payBalance;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setTranIdent(String tranIdent) {
        this.tranIdent = tranIdent;
    }
}
