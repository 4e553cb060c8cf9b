/*
 * Lists balance-account trade records as two row kinds: a default row with pay icon, time, device
 * and signed amount, and a footer row with hint text, chosen per item by its adapter type.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout and attaches one
 * click listener, and onBindViewHolder fills whichever holder it gets. Clicks on either kind
 * report the current adapter position and the whole record list.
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
import com.bratelio.cashier.bean.TradeRecordItem;
import com.bratelio.cashier.utils.PayViewUtils;

import java.util.List;

import listener.OnRecyclerItemClickListener;

import enums.LayoutType;

/**
 * 功   能：余额账户-交易明细页的RecyclerView适配器
 */
public class StoredRecordActAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set through the method named OnRecyclerItemClickListener and may stay null, in which case
     * clicks are only tracked.
     */
    private OnRecyclerItemClickListener listener;
    private Context context;
    private List<TradeRecordItem> records;
    /**
     * Trade type is compared as text; a record whose trade type becomes "20" is treated as credit.
     */
    private String creditType = "20";

    public StoredRecordActAdapter(Context context, List<TradeRecordItem> records) {
        this.context = context;
        this.records = records;
    }

    public void OnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        TradeRecordItem item = records.get(position);
        if (item != null) {
            if (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == item.getAdapterType()) {
                return LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode();
            }
        }
        return LayoutType.LAYOUT_TYPE_STORED_DEFAULT.getCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TradeRecordItem item = records.get(position);
        String payType = null;
        if (item != null && holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            boolean isCredit = false;
            // String.valueOf makes the trade type comparable with creditType, e.g. a trade type of
            // 20 becomes "20" and takes the credit branch.
            String tradeType = String.valueOf(item.getTradeType());
            payType = item.getPayType();
            String flagPos = context.getResources().getString(R.string.subtract_flag);
            String flagNeg = context.getResources().getString(R.string.add_flag);
            if (!TextUtils.isEmpty(tradeType)) {
                isCredit = tradeType.equals(creditType);
            }
            String flag = "";
            // Credit rows take the subtract_flag string and red text, other rows add_flag and dark
            // text, e.g. amt "8.00" becomes the subtract_flag text followed by 8.00.
            if (isCredit) {
                flag = flagPos;
            } else {
                flag = flagNeg;
            }

            // A null or empty payType falls back to ic_qrcode_logo; otherwise PayViewUtils maps
            // the pay type to a drawable, set as the background.
            if (!TextUtils.isEmpty(payType)) {
                viewHolder.payTypeIcon.setBackground(context.getDrawable(PayViewUtils.getPayTypeIcon(payType)));
            } else {
                viewHolder.payTypeIcon.setBackground(context.getDrawable(R.drawable.ic_qrcode_logo));
            }

            viewHolder.timeView.setText(item.getTradeDate());
            viewHolder.deviceView.setText(item.getDeviceName());
            viewHolder.moneyView.setText(flag + item.getAmt());

            if (isCredit) {
                viewHolder.moneyView.setTextColor(context.getColor(R.color.c_ff3b30));
            } else if (!isCredit) {
                viewHolder.moneyView.setTextColor(context.getColor(R.color.color_333333));
            }

        } else if (item != null && holder instanceof FooterViewHolder) {
            FooterViewHolder footHolder = (FooterViewHolder) holder;
            // A null foot text is shown as an empty string, so the hint is cleared rather than
            // left as before.
            String itemHint = (item.getFootText() == null ? "" : item.getFootText());
            footHolder.hintView.setText(itemHint);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView hintView;

        public FooterViewHolder(View rootView) {
            super(rootView);
            hintView = rootView.findViewById(R.id.tv_hint);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Only the default code inflates the balance row; any other viewType, the footer code
        // included, gets the footer layout.
        if (viewType == LayoutType.LAYOUT_TYPE_STORED_DEFAULT.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_item_bill_detail, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_loading, parent, false);
            holder = new FooterViewHolder(view);
        }

        // getAdapterPosition is read at click time rather than captured, so the index follows
        // later inserts and removals; it can be RecyclerView.NO_POSITION while the row is being
        // removed.
        final RecyclerView.ViewHolder finalHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(finalHolder.getAdapterPosition(), records);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return finalHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView payTypeIcon;
        private TextView timeView, moneyView, deviceView;

        public ViewHolder(View itemView) {
            super(itemView);
            payTypeIcon = itemView.findViewById(R.id.iv_pay_type);
            timeView = itemView.findViewById(R.id.tv_time);
            deviceView = itemView.findViewById(R.id.tv_device_type);
            moneyView = itemView.findViewById(R.id.tv_money);
            itemView.findViewById(R.id.view_cover);

        }
    }
}
