package com.bratelio.cashier.bean;

public class TradeRecordBean extends BaseBean {

    /**
     * {
     * "uuid":"xxxxx",
     * "amt":"1.00(元)",
     * "creDtStamp":"20211029 121212", 清算时间戳
     * "payDt":"20211029", 交易日期
     * "payTm":"121212", 交易时间
     * "trmNo":"8", 交易类型
     * "trmName":"一码通-汪汪推荐码（扫C）", 交易名称
     * "trsnSts":"0" 交易状态 pt:成功 pf:失败
     * }
     */
    public String uuid;
    public String tranIdent;
    public String amt;
    public String createTime;
    /**
     * Primitive long, so it reads 0 when absent; tradeType is likewise an int, not a string code.
     */
    public long payTimeStamp;
    public String payTime;
    public String payType;
    public int tradeType;
    public String tranSts;
    public String trmNo;
    public String trmName;
    public String tradeBillIcon;
    public String tradeTypeDesc;
    /**
     * Format per the sample above: yyyyMMdd, a space, then HHmmss.
     */
    public String creDtStamp;
    public String id;
}
