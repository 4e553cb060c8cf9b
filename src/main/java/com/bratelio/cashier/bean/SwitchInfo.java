/*
 * Holds a switch type and a state as bytes, each 0 until set.
 */
package com.bratelio.cashier.bean;

public class SwitchInfo extends BaseBean {

    /**
     * 开关类型
     */
    public byte switchType;
    /**
     * 开关状态
     */
    public byte switchSts;
}
