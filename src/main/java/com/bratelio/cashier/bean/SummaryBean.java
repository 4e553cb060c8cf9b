/*
 * Pairs a remark with a list of HomeReport summary rows.
 */
package com.bratelio.cashier.bean;

import java.util.List;

/**
 * 收/退款汇总金额
 */

public class SummaryBean extends BaseBean {

    public String remark;
    public List<HomeReport> summaryList;
}
