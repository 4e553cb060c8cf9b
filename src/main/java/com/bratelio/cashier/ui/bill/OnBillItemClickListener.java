/*
 * Callback an adapter uses to hand the tapped trade record to its host.
 */
package com.bratelio.cashier.ui.bill;

import com.bratelio.cashier.bean.TradeRecordBean;

public interface OnBillItemClickListener{
    void onItemClick(TradeRecordBean bill);
}
