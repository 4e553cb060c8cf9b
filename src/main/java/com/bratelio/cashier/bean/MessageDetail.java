/*
 * Stores one message's title, type, read status, release time and uuid as private strings, each
 * reached through a getter and a setter. No setter validates its input.
 */
package com.bratelio.cashier.bean;

/**
 * 消息详情
 */
public class MessageDetail extends BaseBean {

    private String msgTitle;
    private String msgType;
    /**
     * The read status is held as a raw string, and nothing here turns it into a boolean.
     */
    private String readSts;
    private String releaseTime;
    private String uuid;

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getReadSts() {
        return readSts;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Stores whatever string is passed, including null, without checking it against any set of
     * values.
     */
    public void setReadSts(String readSts) {
        this.readSts = readSts;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
