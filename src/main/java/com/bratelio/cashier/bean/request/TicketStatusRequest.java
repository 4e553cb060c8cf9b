/*
 * Two-field query; only vipUserId has a getter, so storeId can be set but not read back through
 * this class.
 */
package com.bratelio.cashier.bean.request;

/**
 * 会员卡详情查询（请求 98、109），字段也拼进余额退款、卡券页面的地址
 */
public class TicketStatusRequest {
    private String vipUserId;
    private String storeId;

    public String getVipUserId() {
        return vipUserId;
    }

    public void setVipUserId(String vipUserId) {
        this.vipUserId = vipUserId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
