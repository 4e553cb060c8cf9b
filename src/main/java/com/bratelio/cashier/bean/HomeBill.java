/*
 * Holds a home-page bill summary: the date, the total amount and count as strings, a list of
 * TranListItem entries, and int counters for ongoing and finished items. Five further figures are
 * private and reached through getter/setter pairs, while the rest are public fields. toString
 * prints the date, the totals, the list and three of the private figures, reading them through
 * their getters.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class HomeBill extends BaseBean {

	public String date;
	public String tranAmt;
	public String tranCount;
	public List<TranListItem> tranList;

	private String newMemeberNum;
	private String creditAmt;
	private String verifyTicNum;
	private String revokeNum;
	private String marketingAmt;

	public String resultTip;
	/**
	 * Kept as a String here, unlike the boolean switch in PollConfig, so callers compare it as
	 * text.
	 */
	public String tranPollSwitch;//是否有轮询
	public int doingNum;
	public int finishNum;

	public String getNewMemeberNum() {
		return newMemeberNum;
	}

	public void setNewMemeberNum(String newMemeberNum) {
		this.newMemeberNum = newMemeberNum;
	}

	public String getCreditAmt() {
		return creditAmt;
	}

	public void setCreditAmt(String creditAmt) {
		this.creditAmt = creditAmt;
	}

	public String getVerifyTicNum() {
		return verifyTicNum;
	}

	public void setVerifyTicNum(String verifyTicNum) {
		this.verifyTicNum = verifyTicNum;
	}

	public String getRevokeNum() {
		return revokeNum;
	}

	public void setRevokeNum(String revokeNum) {
		this.revokeNum = revokeNum;
	}

	public String getMarketingAmt() {
		return marketingAmt;
	}

	public void setMarketingAmt(String marketingAmt) {
		this.marketingAmt = marketingAmt;
	}

	@Override
	public String toString() {
		return "HomeBill{" +
				"date='" + date + '\'' +
				", tranAmt='" + tranAmt + '\'' +
				", tranCount='" + tranCount + '\'' +
				", tranList=" + tranList +
				"'newMemeberNum='" + getNewMemeberNum() +
				"'creditAmt='" + getCreditAmt() +
				"'marketingAmt='" + getMarketingAmt() +
				'}';
	}
}
