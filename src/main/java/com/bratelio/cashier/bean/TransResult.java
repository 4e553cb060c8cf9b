/*
 * Describes one transaction result or message: order numbers, amount, time, pay channel, device,
 * status and message fields, plus an alias list. inMod starts as 2 and every other field starts
 * null or 0. equals and hashCode both use all nineteen fields, so two results match only when
 * every field, including the alias list, is equal.
 */
package com.bratelio.cashier.bean;

import java.util.List;
import java.util.Objects;

public class TransResult extends BaseBean {
	public String uuid;// 设备序列号，
	public String inMod = "2";// 输入方式
	public String ordNo;// 交易流水号
	public String amt;// 交易金额
	public String errMsg;// 失败原因
	public String transTime;// 交易时间
	public String payWay;// 交易支付渠道
	public String payType;// 交易渠道
	public String payDate;// 交易日期
	public String deviceType;// 设备类型
	public String tranIdent;// 交易标识

	public int tranSts;// 交易状态

	public int msgType;// 消息类型
	public String msgUrl;// 消息内容
	public String scene;// 业务场景
	public int customMsgType;

	public String orderNo;// 原交易单号
	public String repeatId;
	public List<String> alias;

	/**
	 * Prints all nineteen fields, alias included, under the label TransResults.
	 */
	@Override
	public String toString() {
		return "TransResults{" + "uuid='" + uuid + '\'' + ", inMod='" + inMod + '\'' + ", ordNo='" + ordNo + '\''
				+ ", amt='" + amt + '\'' + ", errMsg='" + errMsg + '\'' + ", transTime='" + transTime + '\''
				+ ", payWay='" + payWay + '\'' + ", payType='" + payType + '\'' + ", payDate='" + payDate + '\''
				+ ", deviceType='" + deviceType + '\'' + ", tranIdent='" + tranIdent + '\'' + ", tranSts=" + tranSts
				+ ", msgType=" + msgType + ", msgUrl='" + msgUrl + '\'' + ", scene='" + scene + '\''
				+ ", customMsgType=" + customMsgType + ", alias=" + alias + ", orderNo='" + orderNo + '\''
				+ ", repeatId='" + repeatId + '\'' + '}';
	}

	/**
	 * The three ints are compared first with ==, then the reference fields through Objects.equals.
	 * alias is compared as a List, so the same strings in a different order make two results
	 * unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		TransResult that = (TransResult) o;
		// Any field may be null.
		return tranSts == that.tranSts &&
				msgType == that.msgType &&
				customMsgType == that.customMsgType &&
				Objects.equals(uuid, that.uuid) &&
				Objects.equals(inMod, that.inMod) &&
				Objects.equals(ordNo, that.ordNo) &&
				Objects.equals(amt, that.amt) &&
				Objects.equals(errMsg, that.errMsg) &&
				Objects.equals(transTime, that.transTime) &&
				Objects.equals(payWay, that.payWay) &&
				Objects.equals(payType, that.payType) &&
				Objects.equals(payDate, that.payDate) &&
				Objects.equals(deviceType, that.deviceType) &&
				Objects.equals(tranIdent, that.tranIdent) &&
				Objects.equals(msgUrl, that.msgUrl) &&
				Objects.equals(scene, that.scene) &&
				Objects.equals(alias, that.alias) &&
				Objects.equals(orderNo, that.orderNo) &&
				Objects.equals(repeatId, that.repeatId);
	}

	/**
	 * Hashes the same fields that equals compares, so equal results have equal hashes. Because the
	 * fields are public and mutable, changing one after the object has been put into a hash-based
	 * collection changes its hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(uuid, inMod, ordNo, amt, errMsg, transTime, payWay, payType, payDate, deviceType, tranIdent, tranSts, msgType, msgUrl, scene, customMsgType, alias, orderNo, repeatId);
	}
}
