/*
 * Holds identity card details as strings: name, number, nation, birthday, issuing org and validity
 * dates, plus three picture address fields.
 */
package com.bratelio.cashier.bean;

public class IdCardInfo extends BaseBean {

    public String signing_issuing_org;

    /**
     * 身份证信息
     */
    public String address;
    public String name;
    public String nation;
    public String certificate_no;
    public String signDate;
    public String termValidityDate;
    public String birthday;
    /**
     * 图片地址
     */
    public String certificate_head_pic;
    public String certificate_pic1;
    public String certificate_pic2;
}
