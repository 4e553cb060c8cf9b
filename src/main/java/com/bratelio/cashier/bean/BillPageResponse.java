/*
 * Has the same page fields as BillPageBean, except that the list holds BillItemBean rows and there
 * is no dataLastTime.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class BillPageResponse extends BaseBean {
    public String beginDateRange;
    public String endDateRange;
    public BillItemBean sum;
    public List<BillItemBean> list;
    public Integer oracleSize;
    public String lastTime;
    public String tranPollSwitch;
    public String queryDate;
    public String queryTime;
    public String hasCredit;
    public boolean isShowStoreHit = false;
}
