/*
 * Holds polling settings. The three-argument constructor sets every field, while the empty one
 * leaves the switch false and both intervals at 0 for later assignment.
 */
package com.bratelio.cashier.bean;

/**
 * @desc 轮询配置（轮询间隔，轮询开关）
 */
public class PollConfig extends BaseBean {

    public int tranPollFrequency;//轮询间隔频率
    public boolean tranPollSwitch; //轮询开关
    /**
     * 自轮询间隔
     */
    public int selfFrequency;

    public PollConfig(boolean tranPollSwitch, int tranPollFrequency, int selfFrequency) {
        this.tranPollSwitch = tranPollSwitch;
        this.tranPollFrequency = tranPollFrequency;
        this.selfFrequency = selfFrequency;
    }

    public PollConfig() {
    }
}
