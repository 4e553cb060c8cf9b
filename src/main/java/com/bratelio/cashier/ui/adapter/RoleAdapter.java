/*
 * Lists a fixed set of three refund-permission choices, each a title and a description, and
 * reports taps to a listener given at construction. The constructor fills the list,
 * onCreateViewHolder inflates item_refund_authority rows, and onBindViewHolder sets both texts
 * plus a click handler that passes the position and the item to the listener.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleViewHolder> {
    private List<RoleItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Items are added only here and never removed, so getItemCount is always 3: position 0 allows
     * refunds for the whole store, 1 only for this terminal, and 2 none.
     */
    public RoleAdapter(OnItemClickListener listener){
        this.listener = listener;
        items.add(new RoleItem("本门店","支持门店下所有交易退款"));
        items.add(new RoleItem("本终端","仅能操作本终端发起的交易退款"));
        items.add(new RoleItem("不可退","终端无法操作退款"));
    }

    /**
     * The lint warning about keeping the bind-time position in the click handler is silenced; the
     * position still matches its item because the list never changes.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RoleViewHolder holder, int position) {
        RoleItem item = items.get(position);
        holder.keyText.setText(item.key);
        holder.valueText.setText(item.value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must receive
                // one.
                listener.onItemClick(position,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refund_authority,parent,false);
        return new RoleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, RoleItem item);
    }

    // ViewHolder定义
    class RoleViewHolder extends RecyclerView.ViewHolder {
        private TextView keyText, valueText;

        public RoleViewHolder(@NonNull View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.item_key);
            valueText = itemView.findViewById(R.id.item_value);
        }
    }

    // 数据项
    public static class RoleItem {
        public String key;
        public String value;

        public RoleItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
