package com.bratelio.cashier.bean;

public class ContractSignBean extends BaseBean{
    //00：已签署 01：未签署
    public String status;
    public String signUrl;
    //签署时间
    public String signTime;
    //省网补充协议签约文件地址
    public String file;
    //开关  0未开通 1已开通
    public int switchSts;
}
