/*
 * All four fields are set once in the constructor; the class exposes no getters or setters.
 */
package com.bratelio.cashier.bean.request;

/**
 * 会员列表查询（请求 96）
 */
public class MemberListRequest {
    private String mobile;
    private int pageNum;
    private int pageSize;
    private String storeId;

    public MemberListRequest(String mobile, int pageNum, int pageSize, String storeId) {
        this.mobile = mobile;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.storeId = storeId;
    }
}
