/*
 * Holds one page of TradeRecordBean results plus the int paging counters that describe it.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class PageResult extends BaseBean {



    public int totalElements;
    public int numberOfElements;
    public int size;
    public int number;
    public List<TradeRecordBean> content;

}
