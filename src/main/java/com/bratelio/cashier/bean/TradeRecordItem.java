/*
 * Holds one transaction-record row behind private fields with plain getters and setters. None of
 * them validates or converts, so times and amounts stay the strings they were given. footText
 * starts as an empty string, the other String fields start null, and adapterType and tradeType
 * start at 0.
 */
package com.bratelio.cashier.bean;

/**
 * 当前时间点交易记录
 */

public class TradeRecordItem extends BaseBean {

    private String id;
    //交易时间 yyyy-MM-dd HH:mm:ss
    private String creDt;
    //收款时间
    private String tradeDate;
    //收/退款金额
    private String amt;
    //收款方式 code
    private String payType;
    //用于替换text1 备注信息
    private String footText = "";
    //设备名称
    private String deviceName;
    //适配器类型
    private int adapterType;
    //交易类型
    private int tradeType;

    /**
     * Returns 0 until set; this class defines no meaning for the adapter values.
     */
    public int getAdapterType() {
        return adapterType;
    }

    public String getAmt() {
        return amt;
    }

    public String getCreDt() {
        return creDt;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns "" rather than null for a new item, unless setFootText(null) was called.
     */
    public String getFootText() {
        return footText;
    }

    public String getId() {
        return id;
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

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setCreDt(String creDt) {
        this.creDt = creDt;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setFootText(String footText) {
        this.footText = footText;
    }

    public void setId(String id) {
        this.id = id;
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
}
