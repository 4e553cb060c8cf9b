/*
 * Binds transaction list items to home bill rows. Each row shows a pay type icon, a signed amount
 * formatted to scale 2 and a month-day time. Items whose tranIdent is "-" show a minus sign in the
 * fail color. All other items, including those with a null tranIdent, show a plus sign in
 * color_333333. Null entries in the list are skipped during binding.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.TranListItem;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.PayViewUtils;
import com.bratelio.cashier.utils.DateUtils;

import java.util.List;

/**
 * 账单明细适配器
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {

    /**
     * Public and read directly by getItemCount and onBindViewHolder. Changes to this list show up
     * only after the caller notifies the adapter.
     */
    public List<TranListItem> bills;

    public Context context;

    public BillAdapter(List<TranListItem> items, Context context) {
        this.bills = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TranListItem item = bills.get(position);
        if (item != null) {
            holder.iconView.setImageResource(PayViewUtils.getPayTypeIcon(item.payImag));
            final String val = item.payAmt;
            String amount;
            // The sign comes only from tranIdent; payAmt is formatted without its sign. For
            // example, tranIdent "-" gives "-" in front of the formatted amount and the fail
            // color.
            if ("-".equals(item.tranIdent)) {
                amount = "-" + MoneyUtils.formatScale(2, val);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.c_fail));
            } else {
                amount = "+" + MoneyUtils.formatScale(2, val);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            holder.amountView.setText(amount);
            holder.timeView.setText(DateUtils.formatMonthDayTime(item.payDate));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_bill, parent, false));
    }


    @Override
    public int getItemCount() {
        return bills.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView timeView;
        public TextView amountView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_pay_type);
            // Bound to the view id tv_monty in item_home_bill.
            amountView = itemView.findViewById(R.id.tv_monty);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
