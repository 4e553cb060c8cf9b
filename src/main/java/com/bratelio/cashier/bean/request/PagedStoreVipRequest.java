/*
 * Query built through setters; pageNum and pageSize stay 0 if never set. Being Serializable, the
 * whole object can be put into a Bundle or Intent extra.
 */
package com.bratelio.cashier.bean.request;

import java.io.Serializable;

/**
 * 会员在某门店的分页记录查询（余额记录 97/99、储值记录 100/101）
 */
public class PagedStoreVipRequest implements Serializable {
    private String vipUserId;
    private String storeId;
    private int pageNum;
    private int pageSize;

    public void setVipUserId(String vipUserId) {
        this.vipUserId = vipUserId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
