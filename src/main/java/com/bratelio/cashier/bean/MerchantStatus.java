package com.bratelio.cashier.bean;

/**
 * 商户状态
 */
public class MerchantStatus extends BaseBean {

	public String mno;// 商户号
	public String inMno;// 进件号
	public String mecSts;// 商户状态 00:异常 02:注销 03:冻结 其他:正常
	public String stmPerd;
	public String totalAmt;
	public String blkAmt;// 扣款金额
	public String errorMsg;// 文案提示
	public String cashingHint;// 提现语
	public int propval;
	public int busSts;

	/**
	 * Null, or any code other than 02, 03 or 00, yields 正常.
	 */
	public String getStatus() {
		if ("02".equals(mecSts)) {
			return "注销";
		} else if ("03".equals(mecSts)) {
			return "冻结";
		} else if ("00".equals(mecSts)) {
			return "异常";
		} else {
			return "正常";
		}
	}

}
