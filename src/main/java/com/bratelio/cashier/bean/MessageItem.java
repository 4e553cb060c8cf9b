/*
 * A message record whose identity rests on uuid alone, so collections treat two items with the
 * same uuid as one message.
 */
package com.bratelio.cashier.bean;

import java.util.Objects;

/**
 * 获取消息数据Bean
 */
public class MessageItem extends BaseBean {

    /**
     * 跳转类型：  0-无跳转  1-H5跳转  2-小程序跳转
     */
    public String isSkipMaterial;
    /**
     * 消息ID
     */
    public String uuid;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息类型
     */
    public String msgType;
    /**
     * 消息标题
     */
    public String msgTitle;
    /**
     * 活动跳转地址
     */
    public String activitySkipLink;

    /**
     * Two items are equal when their uuid strings match; content, title and link are ignored.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if ((o instanceof MessageItem)) return this.uuid.equals(((MessageItem)o).uuid);
        return false;
    }

    /**
     * Hashes only uuid, which keeps hashCode consistent with equals.
     */
    @Override public int hashCode() {
        return Objects.hash(uuid);
    }
}
