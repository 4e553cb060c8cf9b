/*
 * One-field query set in the constructor, with no accessors.
 */
package com.bratelio.cashier.bean.request;

/**
 * 按商户号查询（请求 91）
 */
public class MnoRequest {
    private String mno;

    public MnoRequest(String mno) {
        this.mno = mno;
    }
}
