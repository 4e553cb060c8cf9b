/*
 * Holds the summary amount as a string and the trade count as an int, both private and reached
 * through getters and setters.
 */
package com.bratelio.cashier.bean;

/**
 * 交易汇总(包括金额和笔数)
 * 
 */
public class TradeSummary extends BaseBean{

	private String tradeAmount;// 交易汇总总金额
	private int tradeNum;// 交易汇总总笔数

	public String getTradeAmount() {
		return tradeAmount;
	}

	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public int getTradeNum() {
		return tradeNum;
	}

	public void setTradeNum(int tradeNum) {
		this.tradeNum = tradeNum;
	}
}
