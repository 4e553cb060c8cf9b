/*
 * Shows balance trade records, plus a footer row for loading hints, in one RecyclerView.
 * getItemViewType picks the footer layout when an item's adapter type equals the member-footer
 * code; every other item uses the balance layout. Normal rows show time, device name and a signed
 * amount, in red for the debit trade type. Row clicks report the clicked position and the whole
 * list to an optional listener.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.DeviceTradeBean;

import java.util.List;

import listener.OnRecyclerItemClickListener;

import enums.LayoutType;

public class BalanceRecordActAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Trade type code treated as a debit. A record is a debit only when its trade type, converted
     * to a string, equals "20".
     */
    private String debitTypeCode = "20";
    private List<DeviceTradeBean> items;
    private OnRecyclerItemClickListener listener;

    public BalanceRecordActAdapter(Context context, List<DeviceTradeBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Registers the row click listener. Until it is called, clicks are only tracked by analytics.
     */
    public void OnRecyclerItemClickListener(OnRecyclerItemClickListener onClickListener) {
        listener = onClickListener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        DeviceTradeBean item = items.get(position);
        // A null item gets the default type. onBindViewHolder then skips it, so no text is set for
        // that row.
        if (item != null && LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == item.getAdapterType()) {
            return LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode();
        } else {
            return LayoutType.LAYOUT_TYPE_BALANCE_DEFAULT.getCode();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceTradeBean item = items.get(position);
        if (item != null && holder instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // For example, trade type 20 becomes "20", so the row is a debit: it gets the subtract
            // prefix and the c_ff3b30 color. Type 10 gets the add prefix and color_333333.
            String tradeType = String.valueOf(item.getTradeType());

            String subtract = context.getResources().getString(R.string.subtract_flag);
            String add = context.getResources().getString(R.string.add_flag);

            boolean isDebitType = false;
            if (!TextUtils.isEmpty(tradeType) && tradeType.equals(debitTypeCode)) {
                isDebitType = true;
            }

            String payUnit = subtract;
            if (!isDebitType) {
                payUnit = add;
            }
            String tradeTime = item.getTradeDate();
            String desc = item.getDeviceName();
            viewHolder.iconView.setBackground(context.getDrawable(R.drawable.icon_balance));

            if (!TextUtils.isEmpty(tradeTime)) {
                viewHolder.timeView.setText(tradeTime);
            }

            if (!TextUtils.isEmpty(desc)) {
                viewHolder.deviceView.setText(desc);
            }


            String amount = item.getAmt();
            // The prefix is joined to the raw amount string as it is, so an amount of "5.00"
            // becomes the subtract or add flag followed by "5.00".
            String amout = payUnit + amount;
            viewHolder.amountView.setText(amout);
            if (isDebitType) {
                viewHolder.amountView.setTextColor(context.getColor(R.color.c_ff3b30));
            } else if (!isDebitType) {
                viewHolder.amountView.setTextColor(context.getColor(R.color.color_333333));
            }
        } else if (item != null && holder instanceof FooterViewHolder) {
            // A null footer text is shown as an empty hint.
            String text = item.getFootText() == null ? "" : item.getFootText();
            ((FooterViewHolder) holder).hintView.setText(text);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // Every view type other than the balance default, including the footer code, gets the
        // footer layout and holder.
        if (viewType == LayoutType.LAYOUT_TYPE_BALANCE_DEFAULT.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_item_bill_detail, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_loading, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        // A final copy is needed for the listener. The position is read when the click happens, so
        // it matches the current list order, and it can be RecyclerView.NO_POSITION (-1) if the
        // row was removed.
        final RecyclerView.ViewHolder fViewHolder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(fViewHolder.getAdapterPosition(), items);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView timeView;
        private TextView deviceView;
        private TextView amountView;


        public ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_pay_type);
            timeView = view.findViewById(R.id.tv_time);
            deviceView = view.findViewById(R.id.tv_device_type);
            amountView = view.findViewById(R.id.tv_money);
            view.findViewById(R.id.view_cover);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView hintView;

        public FooterViewHolder(View view) {
            super(view);
            hintView = view.findViewById(R.id.tv_hint);
        }
    }
}
