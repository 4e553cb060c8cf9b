/*
 * Holds the text printed on a payment receipt ticket. Most display fields start as " --", so a
 * ticket built with the no-argument constructor shows a dash for anything left unset. trmNo starts
 * as "--" without the leading space, and tranIdent, cardNo, serviceFee and tranSumStr start as
 * null. The int constructor instead fills the display fields with fixed sample values, such as the
 * amount 88.88.
 */
package com.bratelio.cashier.bean;

//付款码机具打印回执单生成二维码 的二维码实体类
public class HshTicket extends BaseBean {
    public String amt = " --";
    public String payWay = " --";
    public String payType = " --";
    public String deviceName = " --";
    public String orderNo = " --";
    public String creTm = " --";
    public String payTime = " --";
    public String origOrderNo = " --";
    public String origCreTm = " --";
    public String mercName = " --";
    public String mno = " --";
    public String tranIdent;//交易标识

    public String cardNo;
    public String serviceFee;
    public String tranSumStr;

    /**
     * trmNo 原交易终端号
     */
    public String trmNo = "--";
    /**
     * Neither constructor sets this, so it stays 0 until it is assigned.
     */
    public int isWho;

    public HshTicket(int type){
        amt = "88.88";
        payWay = "收款";
        payType = "支付宝";
        deviceName = "台卡";
        creTm = "8888-88-88 88:88:88";
        payTime = "8888-88-88 88:88:88";
        origCreTm = "8888-88-88 88:88:88";
        mercName = "会生活商户";
        mno = "399888888888888";
        orderNo = "888888888888888888888";
        origOrderNo = "888888888888888888888";
        cardNo = "888888888888888888888";
        serviceFee = "888";
        tranSumStr = "888";
    }

    public HshTicket(){}

    /**
     * toString leaves out trmNo, cardNo, serviceFee and tranSumStr.
     */
    @Override
    public String toString() {
        return "HshTicketBean{" +
                "amt='" + amt + '\'' +
                ", payWay='" + payWay + '\'' +
                ", payType='" + payType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", creTm='" + creTm + '\'' +
                ", payTime='" + payTime + '\'' +
                ", origOrderNo='" + origOrderNo + '\'' +
                ", origCreTm='" + origCreTm + '\'' +
                ", mercName='" + mercName + '\'' +
                ", mno='" + mno + '\'' +
                ", tranIdent='" + tranIdent + '\'' +
                ", isWho=" + isWho +
                '}';
    }
}
