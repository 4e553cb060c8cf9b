/*
 * A transaction-list row of display strings plus an int tradeSourceType, which defaults to 0 when
 * unset.
 */
package com.bratelio.cashier.bean;

/**
 * 交易列表
 */

public class TranListItem extends BaseBean {

    public String uuid;
    public String disCode;
    //交易金额
    public String payAmt;

    //收款时间
    public String payDate;
    public String payStsString;
    //支付方式
    public String payImag;
    //收款设备
    public String deviceType;

    //交易状态描述
    public String tranStsDesc;

    public String tranIdent;

    //交易类型描述
    public String tradeTypeDesc;

    //收款模式
    public int tradeSourceType;

    public String useCoupon;

    /**
     * Prints nine of the twelve fields, leaving out tradeTypeDesc, tradeSourceType and useCoupon.
     */
    @Override
    public String toString() {
        // The output starts with the label TranListDTO, not the class name, so log searches must
        // use that text.
        return "TranListDTO{" +
            "uuid='" + uuid + '\'' +
            ", payAmt='" + payAmt + '\'' +
            ", payDate='" + payDate + '\'' +
            ", payStsString='" + payStsString + '\'' +
            ", payImag='" + payImag + '\'' +
            ", disCode='" + disCode + '\'' +
            ", deviceType='" + deviceType + '\'' +
            ", tranStsDesc='" + tranStsDesc + '\'' +
            ", tranIdent='" + tranIdent + '\'' +
            '}';
    }
}
