/*
 * Holds one bank card or account for display: its id, account number and a display form of it,
 * bank and account names, icon URL, status code and default flag.
 */
package com.bratelio.cashier.bean;

public class BankCardBean extends BaseBean {

    /**
     * iconUrl: 卡图标
     */
    public String uuid;
    public String actNo;
    public String bnkNm;
    public String actNm;
    public String actNoShow;
    public String iconUrl;

    /**
     * 账户状态(V:审核中,G:启用,R:冻结,E:失败,F:失效)
     */
    public String actSts;
    /**
     * 默认账户(Y/N)
     */
    public String defaultFlg;
}
