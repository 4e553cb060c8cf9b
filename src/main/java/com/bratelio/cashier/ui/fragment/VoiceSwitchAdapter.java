/*
 * Shows shops in a list, each with its user name, a serial number when present and a voice switch
 * checkbox that is checked when voiceSwitch is 1. The caller's listener receives every toggle, and
 * the row's ShopInfo is stored as the checkbox tag so the listener can tell which shop changed.
 * setItems replaces the list and redraws every row.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.ShopInfo;

import java.util.List;

class VoiceSwitchAdapter extends RecyclerView.Adapter<VoiceSwitchAdapter.VoiceSwitchViewHolder> {
    Context context;
    List<ShopInfo> items;
    CompoundButton.OnCheckedChangeListener checkedListener;

    public VoiceSwitchAdapter(Context context, String orgName, List<ShopInfo> items, CompoundButton.OnCheckedChangeListener listener) {
        this.context = context;
        this.items = items;
        this.checkedListener = listener;
    }

    @Override
    public void onBindViewHolder(VoiceSwitchViewHolder holder, int position) {
        ShopInfo sf = items.get(position);
        holder.nameView.setText(sf.userName);
        // Visibility is set on every bind, so a recycled row with an empty or null serial hides
        // the serial view.
        holder.serialView.setVisibility(TextUtils.isEmpty(sf.serialNo) ? View.GONE : View.VISIBLE);
        holder.serialView.setText(sf.serialNo);
        holder.switchBox.setTag(sf);
        // The listener is detached while the checked state is restored from data, so binding a
        // recycled row does not reach the caller as a user toggle; it is attached again
        // afterwards.
        holder.switchBox.setOnCheckedChangeListener(null);
        holder.switchBox.setChecked(sf.voiceSwitch == 1);
        holder.switchBox.setOnCheckedChangeListener(checkedListener);

    }

    @Override
    public VoiceSwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoiceSwitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clouddevic_switchset, parent, false));
    }

    public void setItems(List<ShopInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must not be null, because its size is read directly.
        return items.size();
    }

    class VoiceSwitchViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, serialView;
        CheckBox switchBox;

        public VoiceSwitchViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_staff_name);
            serialView = itemView.findViewById(R.id.tv_store_name);
            switchBox = itemView.findViewById(R.id.cb_switch);
            itemView.findViewById(R.id.r2);
        }
    }
}
