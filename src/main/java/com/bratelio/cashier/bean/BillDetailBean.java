package com.bratelio.cashier.bean;

import java.util.Objects;

/**
 * 给界面提供数据的PO
 */
public class BillDetailBean extends BaseBean {
    public String uuid;//唯一识别码 账号+创建日期+创建时间
    public String amt;// 交易金额 com 保留
    public String payAmt;//核销金额
    public String payBalance;//账户余额
    public String creDt;//清算日期
    public String creTm;//交易时间
    public String payType;//支付方式
    public String payImag;// 支付方式图片
    public String changeType;//十一级分类code
    public String disCode;//二级返回码
    public String payStsString;//返回码描述 com 保留
    public String payDate;//支付时间
    public String deviceType;//账单来源 com 保留

    public String couponAmt;// 优惠券/权益金面值
    public String couponSellAmt;// 售卖金额
    public String useCoupon;// 是否使用优惠券 Y or N
    public String tradeTypeDesc;//订单标题
    public String tranStsDesc;//预留 可能会是开票信息
    public String tradeBillIcon;
    public String tranIdent;//订单唯一标识
    /**
     * Reads 0, the default source, when the field is absent.
     */
    public int tradeSourceType;// 0：默认 1：权益券开支 2：握柜支付

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof BillDetailBean)){
            return false;
        }
        BillDetailBean that = (BillDetailBean) o;
        // Identity rests on uuid alone: rows with the same uuid but different amounts are equal,
        // and two null uuids are equal.
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // Must hash exactly the field equals compares, or hash sets and maps lose entries.
        return Objects.hash(uuid);
    }
}
