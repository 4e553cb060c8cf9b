/*
 * One page of bill results: the date range, a summary row, paging and polling markers, query time,
 * credit flag and the page's BillDetailBean list.
 */
package com.bratelio.cashier.bean;

import java.util.ArrayList;

public class BillPageBean extends BaseBean {
    public String beginDateRange;
    public String endDateRange;
    public BillItemBean sum;
    public Integer oracleSize;
    public String lastTime;
    public String tranPollSwitch;
    public String queryDate;
    public String queryTime;
    public String dataLastTime;
    public String hasCredit;
    public boolean isShowStoreHit = false;
    public ArrayList<BillDetailBean> list;
}
