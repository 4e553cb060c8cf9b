/*
 * Groups a day's bill records: the compact account date, trade count and total, the loaded child
 * items, and the page, expand and more-to-load state of the group, plus a BillRecordAdapterNew
 * click listener. Equality and hashing use only date, count and total, so two groups with the same
 * summary match even when their listItem contents differ.
 */
package com.bratelio.cashier.bean;

import com.bratelio.cashier.ui.adapter.BillRecordAdapterNew;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Description：账单按日期分组的bean
 */
public class BillDateGroupBean  extends BaseBean {
    public String creDt;//account date
    public String tranCount;//交易总笔数
    public String tranSum;//交易总计
    public String dataLastTime;
    public String endTm = "235959";

    public ArrayList<Object> listItem = new ArrayList<>();


    public int pageNum = 1;
    public boolean isExpanded;
    public boolean isMore = true;
    public int position;

    public BillRecordAdapterNew.OnGroupItemClickListener onGroupItemClickListener;
    public int hasCredit;
    
    /**
     * Inserts dashes after the year and the month, so "20211029" becomes "2021-10-29". creDt needs
     * at least six characters, or the second insert throws StringIndexOutOfBoundsException.
     */
    public String getCreDt() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(creDt);
        stringBuffer.insert(4, "-");
        stringBuffer.insert(7, "-");
        return stringBuffer.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof BillDateGroupBean)){
            return false;
        }
        BillDateGroupBean that = (BillDateGroupBean) o;
        return Objects.equals(creDt, that.creDt) &&
                Objects.equals(tranCount, that.tranCount) &&
                Objects.equals(tranSum, that.tranSum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(creDt, tranCount, tranSum);
    }
}
