package com.bratelio.cashier.bean;

/**
 * All fields are raw strings. amt is in fen, so "1234" means 12.34 yuan; divide by 100 for
 * display.
 */
public class TradeSerialBean extends BaseBean{

    public String serialNo;//交易流水号
    public String tranSts;//交易状态	char	PT：成功-交易成功 PF：支付失败-交易支付失败 RT：退款成功-交易全额清算金额退款成功 RA：退款成功-交易部分清算金额退款成功 RF：退款失败-交易清算金额退款失败 RV：撤销成功-交易被全额撤销（支付未清算） RW：撤销成功-交易被部分撤销（支付未清算） RE：撤销成功-交易被全额撤销（支付已清算）需要人工审核 RQ：撤销成功-交易被部分撤销（支付已清算）需要人工审核 RJ：撤销失败-撤销已达最大次数 RK：撤销失败-撤销时间超过当日24：00 RL：撤销失败-交易已撤销 RM：撤销失败-交易已退款 RN：撤销失败-撤销金额超出可撤销金额 RP：撤销失败-该商户无此项交易 RR：撤销失败-交易退款中 RU：撤销失败-交易失败 RW：撤销失败-交易超过支付渠道最大冻结时间
    public String tradeType;//	交易类型	char	M01：一码通-扫码支付-B扫C M02：一码通-扫码支付-C扫B AP1：交易-扫码支付-微信 AP3：交易-扫码支付-银联二维码 AP4：交易-扫码支付-支付宝 B01：一码多扫-消费 C01：收银台-消费 C06：收银台-NFC消费 UP1：统一下单支付
    public String amt;//交易金额	char	单位：分
}
