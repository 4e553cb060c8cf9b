/*
 * One row of the bill list, which may be a group header, a detail row, an end marker or a loading
 * footer. getViewType picks the row's layout from which fields are filled. childData and pageNum
 * hold a group's loaded children.
 */
package com.bratelio.cashier.bean;

import android.text.TextUtils;
import android.view.View;

import com.generic_oem.cashier.R;

import java.util.ArrayList;

public class BillItemBean extends BillSummary {
    public int pos;
    public String tradeTime;
    public String tranResult;
    public String orderNo;
    public String payBalance;//账户余额
    public String couponAmt;// 权益金面值
    public String couponSellAmt;// 权益券售卖面值
    public String useCoupon;// 是否使用权益券 Y or N
    public String deviceType;//0, 'pos刷卡'
    public String changeType;//将类型存起来
    public String creTm;
    public String amt;
    public String tradeTypeDesc;
    public String tranStsDesc;
    public String tradeBillIcon;
    public String tranIdent;//订单唯一编号
    public String payType;//支付方式
    public int tradeSourceType;// 0：默认 1：权益券开支 2：握柜支付
    public int openTradeSourceType;// 订单类型 2：握柜订单 5：外卖订单 6：美密餐饮订单 
    public ArrayList<BillItemBean> childData;
    public int pageNum = 1;

    public String uuid;
    public long createTime;

    private int viewType = R.layout.item_bill_group;
    public boolean isOpen;
    public boolean hasLast;
    public View.OnClickListener onClickListener;

    /**
     * Checks in this order: uuid "endLine" gives the end row. No uuid and no orderNo gives the
     * group header. tradeTime plus tranResult gives the jxsq detail layout, and creTm plus amt
     * gives the plain detail layout. Anything else falls back to the loading footer. Example: uuid
     * "a1" with creTm and amt set but no tradeTime gives item_bill_detail.
     */
    public int getViewType() {
        if ("endLine".equals(uuid)) {
            viewType = R.layout.item_end_record;
        } else if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(orderNo)){
            viewType = R.layout.item_bill_group;
        } else if (!TextUtils.isEmpty(tradeTime) && !TextUtils.isEmpty(tranResult)) {
            viewType = R.layout.item_jxsq_bill_detail;
        } else if(!TextUtils.isEmpty(creTm) && !TextUtils.isEmpty(amt)){
            viewType = R.layout.item_bill_detail;
        }else {
            viewType = R.layout.item_footer_loading; //避免空数据
        }
        return viewType;
    }
}
