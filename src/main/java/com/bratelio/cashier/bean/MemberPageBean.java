/*
 * One page of member accounts with paging counts and a default store; the class has no setters or
 * constructor, and its getters expose the fields read-only.
 */
package com.bratelio.cashier.bean;

import java.util.List;

/**
 * 会员列表分页（请求 96）
 */
public class MemberPageBean extends BaseBean {
    private int pageNum;
    private int totalCount;
    private int totalPage;
    private String defaultStoreId;
    private String defaultStoreName;
    /**
     * getList returns this list itself, so changes made by a caller show up in the bean.
     */
    private List<VipAccountBean> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getDefaultStoreId() {
        return defaultStoreId;
    }

    public String getDefaultStoreName() {
        return defaultStoreName;
    }

    public List<VipAccountBean> getList() {
        return list;
    }
}
