/*
 * Shows today's trade records in a RecyclerView, newest payment first. The list passed to the
 * constructor is kept by reference and shared with the caller. addBill inserts into that list at
 * the index findInsertPosition picks and notifies only that one row, so the list must already be
 * in descending payTimeStamp order for inserts to keep it sorted. onBindViewHolder fills each row
 * from one TradeRecordBean. Taps go through onItemClicked to the optional listener and then to the
 * analytics tracker.
 */
package com.bratelio.cashier.ui.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.TradeRecordBean;
import com.bratelio.cashier.ui.adapter.BillViewBinder;
import com.bratelio.cashier.utils.PayViewUtils;

import java.util.List;

/**
 * 今日账单列表
 */
public class BillTodayListAdapter extends RecyclerView.Adapter<BillTodayListAdapter.ViewHolder> {
    /**
     * Same list object the caller passed in; any change made outside this adapter needs a matching
     * notify call, or rows and item count fall out of step.
     */
    private List<TradeRecordBean> bills;
    private Context context;
    /**
     * May stay null; a tap is then only tracked.
     */
    private OnBillItemClickListener itemClickListener;

    public BillTodayListAdapter(Context context, List<TradeRecordBean> bills) {
        this.context = context;
        this.bills = bills;
    }

    public void setOnItemClickListener(OnBillItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 返回第一个支付时间不晚于该账单的位置，找不到时返回列表末尾
     */
    private int findInsertPosition(TradeRecordBean bill) {
        // Linear scan that assumes descending payTimeStamp order, and ties go before the existing
        // equal entry. Example: with stamps [300, 200, 100], a new bill at 200 returns 1, giving
        // [300, 200(new), 200, 100]. A bill at 50 returns 3, which appends it at the end.
        for (int i = 0; i < bills.size(); i++) {
            if (bills.get(i).payTimeStamp <= bill.payTimeStamp) {
                return i;
            }
        }
        return bills.size();
    }

    /**
     * The lock only orders concurrent addBill calls against each other; getItemCount and binding
     * read the list without it.
     */
    public synchronized void addBill(TradeRecordBean bill) {
        // On an empty list findInsertPosition would also return 0, so both branches insert at the
        // head.
        if (bills.size() == 0) {
            bills.add(0, bill);
            notifyItemInserted(0);
        } else {
            int position = findInsertPosition(bill);
            bills.add(position, bill);
            notifyItemInserted(position);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set on every bind, so recycled rows always show the selected state of the row
        // background.
        holder.container.setSelected(true);
        final TradeRecordBean bill = bills.get(position);
        holder.payTypeIcon.setImageResource(PayViewUtils.getPayTypeIcon(bill.payType));
        holder.timeView.setText(bill.payTime);
        holder.payTimeView.setText("(" + bill.createTime + ")");
        holder.deviceTypeView.setText(bill.trmName);
        // The lambda captures this position's bill, and a rebind replaces the listener, so a
        // recycled row reports the bill it currently shows.
        holder.container.setOnClickListener(v -> {
            onItemClicked(bill, v);
        });

        // Only a tranSts of exactly "SUCCESS" gives a dark "+amount"; any other status, null
        // included, gives a red "-amount".
        if ("SUCCESS".equals(bill.tranSts)) {
            holder.moneyView.setTextColor(holder.moneyView.getResources().getColor(R.color.c_333333));
            holder.moneyView.setText("+" + bill.amt);
        } else {
            holder.moneyView.setTextColor(holder.moneyView.getResources().getColor(R.color.c_ff3b30));
            holder.moneyView.setText("-" + bill.amt);
        }
        BillViewBinder.bindAuthTag(holder.authTagView, bill.tradeTypeDesc);
        BillViewBinder.bindPayTag(holder.payTagView, bill.tradeBillIcon);
    }

    /**
     * The listener runs first, and the tracking call after it runs even when no listener is set.
     */
    @SensorsDataInstrumented
    private void onItemClicked(final TradeRecordBean bill, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(bill);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView attach the row itself while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill_listen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView timeView;
        TextView deviceTypeView;
        TextView moneyView;
        ImageView payTypeIcon;
        TextView payTimeView;
        TextView authTagView;
        TextView payTagView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_container);
            timeView = itemView.findViewById(R.id.tv_time);
            deviceTypeView = itemView.findViewById(R.id.tv_device_type);
            moneyView = itemView.findViewById(R.id.tv_money);
            payTypeIcon = itemView.findViewById(R.id.iv_pay_type);
            ImageView isFirstView = itemView.findViewById(R.id.iv_is_first);
            payTimeView = itemView.findViewById(R.id.tv_pay_time);
            authTagView = itemView.findViewById(R.id.tv_auth_tag);
            payTagView = itemView.findViewById(R.id.tv_pay_tag);
        }
    }
}
