/*
 * Read-only card account fields; the balance and frozen amount are kept as strings, and nothing
 * here converts them to numbers.
 */
package com.bratelio.cashier.bean.request;

import com.bratelio.cashier.bean.BaseBean;

/**
 * 会员卡账户信息（请求 98 的返回）
 */
public class AccountInfo extends BaseBean {
    private String useMobile;
    private String acctCbal;
    /**
     * 0 个人账户，其他为共享账户
     */
    private int accType;
    private String frozenAmt;

    public String getUseMobile() {
        return useMobile;
    }

    public String getAcctCbal() {
        return acctCbal;
    }

    public int getAccType() {
        return accType;
    }

    public String getFrozenAmt() {
        return frozenAmt;
    }
}
