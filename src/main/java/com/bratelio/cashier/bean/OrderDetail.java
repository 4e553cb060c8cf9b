/*
 * Holds what an order detail shows: amounts, customer fields, a product list and delivery text,
 * with isWho as the mode flag. The no-arg constructor keeps the field defaults, and the int
 * constructor overwrites them with fixed values and builds two products.
 */
package com.bratelio.cashier.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 订单详情 **/
public class OrderDetail implements Serializable {

    /**
     * 订单详情信息
     */
    public String merName = "--"; // 店铺名
    /**
     * Order fields default to "--", so an unset value still shows text. prdts and the delivery
     * fields have no default and start null.
     */
    public String orderNo = "--"; // 订单编号
    public String time = "--"; // 接单时间
    public String totalQuantity = "--"; // 商品总数
    public String ysAmt = "--"; // 应收金额
    public String yhAmt = "--"; // 优惠金额
    public String ssAmt = "--"; // 实收金额
    public String ticNum = "--"; // 取餐号
    public String consignee = "--"; // 收货人
    public String csmPhoneNm = "--"; // 收货人电话
    public String recAddr = "--"; // 收货地址
    public String remark = "--"; // 备注
    public List<OrderProduct> prdts; // 商品列表

    /**
     * 配送信息
     */
    public String belowMerName; // 配送名称
    public String belowTime; // 预计配送时间
    public String belowPrd; // 配送服务费

    public String belowSS; // (配送应收)需要账户
    public String merMapId; // 收货地址定位

    //0：自提   1：配送
    public int isWho;

    /**
     * Only isWho comes from the argument; every other field gets fixed literals whatever isWho is.
     * The amounts agree: 33.00 receivable minus a 3.00 discount gives 30.00 received.
     */
    public OrderDetail(int isWho) {
        this.merName = "测试咖啡店";

        this.belowMerName = "自提订单:a1b2";

        this.orderNo = "3439493249271987278";
        this.time = "2020-03-24 18:45:33";
        this.totalQuantity = "1";
        this.ysAmt = "33.00";
        this.yhAmt = "3.00";
        this.ssAmt = "30.00";
        this.ticNum = "#999";
        this.consignee = "xxx";
        this.csmPhoneNm = "****3030";
        this.recAddr = "xxx街xxx号";
        this.remark = "小心别撒";

        this.belowTime = "预计到店时间:" + "2020-03-24 18:45:33" + "\n" + "预计送达时间:" + "2020-03-24 18:45:33";
        this.belowPrd = "餐盒费:" + "3.00" + "\n" + "配送费:" + "4.9";

        this.isWho = isWho;
        this.prdts = new ArrayList<>();
        OrderProduct orderProduct_3 = new OrderProduct();
        orderProduct_3.prdName = "测试咖啡 【大杯 加冰 不加糖  +红豆 1.00】";
        orderProduct_3.price = "22.00";
        orderProduct_3.quantity = "x1";
        orderProduct_3.subTotal = "22.00";
        OrderProduct orderProduct_1 = new OrderProduct();
        orderProduct_1.prdName = "测试饮品 【大杯 加冰 不加糖  +红豆 1.00】";
        orderProduct_1.price = "25.00";
        orderProduct_1.quantity = "x1";
        orderProduct_1.subTotal = "25.00";
        // The items are added in this order, so the list holds the 25.00 item first and the 22.00
        // item second, even though orderProduct_3 was built first.
        this.prdts.add(orderProduct_1);
        this.prdts.add(orderProduct_3);
    }

    /**
     * Leaves prdts and every delivery field null, so readers of the product list must handle null.
     */
    public OrderDetail() {
    }

    /**
     * It is an inner class, not a static one, so each product needs an enclosing OrderDetail and
     * is created with new OrderProduct() from inside one.
     */
    public class OrderProduct implements Serializable {
        public String prdName;
        public String quantity;
        public String price;
        public String subTotal;
    }
}
