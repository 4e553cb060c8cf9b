package com.bratelio.cashier.bean;

/**
 * Counts, rates and money all arrive as strings and must be parsed before arithmetic; the two
 * booleans read false when absent.
 */
public class MarketingStatBean extends BaseBean {
    public String vipCount;//累计会员数
    public String statActiveVip; // 累计活跃会员
    public String statIncrease; // 七天新增会员数
    public String statAvgOrd; // 会员昨日平均消费笔数
    public String statAvgPrice; // 会员昨日平均消费金额
    public String statYear; // 会员年活跃率
    public String statMonth; // 会员月活跃率
    public String beforeAvgOrd;// 非会员昨日平均消费笔数
    public String beforeAvgPrice; // 非会员昨日平均消费金额
    public String promoteAvgOrd; // 会员拉新推荐人昨日平均消费笔数
    public String promoteAvgPrice; // 会员拉新推荐人昨日平均消费金额
    public String totalIncome;//累计收款
    public String todayIncome;//今日收款
    public String totalExpenses;//累计支出
    public String todayExpenses;//今日支出
    public String merFundsAmt;//浮存金税
    public String merFundsClac;//浮存金累计
    public String days;

    public boolean enableStorage;//是否有过入柜记录（true-有，false-无）
    public boolean enableMarketingOneMonth;//是否营销超过一个月（true-是，false-否）

}
