/*
 * Carries a status code, messages, a count and a generic data payload. reqSuccess counts code 0000
 * or 200 as success, and also a reply whose code and errorType are both null or empty. isExpired
 * checks only for code 1004. toString leaves out message and errorType.
 */
package com.bratelio.cashier.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @desc 通用的网络返回实体类
 */
public class ResponseBean<T> implements Serializable {
    public String code;
    public String msg;
    /**
     * 错误提示语
     */
    public String message;

    public int count;
    public String errorType;

    public T data;

    public boolean isExpired() {
        return "1004".equals(code);
    }
    public boolean reqSuccess() {
        return "0000".equals(code) || "200".equals(code) || (TextUtils.isEmpty(code) && TextUtils.isEmpty(errorType));
    }

    @Override
    public String toString() {
        return "GsBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", count=" + count +
                ", data=" + data +
                '}';
    }
}
