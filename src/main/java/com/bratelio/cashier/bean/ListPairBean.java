/*
 * Pairs two AdBean lists, L1 and L2, in one payload object.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class ListPairBean extends BaseBean {
    public List<AdBean> L1;
    public List<AdBean> L2;
}
