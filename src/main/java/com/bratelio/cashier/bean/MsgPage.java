/*
 * One page of message details together with the count of elements in it.
 */
package com.bratelio.cashier.bean;

import java.util.List;

/**
 * 快捷消息分页（请求 102）
 */
public class MsgPage extends BaseBean {
    private int numberOfElements;
    private List<MessageDetail> content;

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public List<MessageDetail> getContent() {
        return content;
    }
}
