/*
 * Holds a list of bank cards together with a poundage value string.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class BankListInfo extends BaseBean {

    public List<BankCardBean> bankInfoList;
    public String poundage;
}
