/*
 * Lists merchants by name for switching between them and marks the one whose mno matches the
 * merchant given at construction. It reuses the item_store row layout, and a tap on a name hands
 * the position and the BranchBox to an ItemEventListener. The selection is never updated here, so
 * the mark stays where the constructor put it.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.UserInfo;

import java.util.List;

import listener.ItemEventListener;

/**
 * 多商户切换页面
 */
public class StoreFdAdapter extends RecyclerView.Adapter<StoreFdAdapter.MerchantViewHolder> {

    Context context;
    List<UserInfo.BranchBox> merchants;//商户列表
    /**
     * Called without a null check on each tap, so it must be supplied.
     */
    ItemEventListener listener;
    /**
     * When null, binding sets neither the mark nor the text color.
     */
    private UserInfo.BranchBox selectedMerchant;//已选商户对象

    public StoreFdAdapter(Context context, UserInfo.BranchBox selectedStore, List<UserInfo.BranchBox> stores, ItemEventListener listener) {
        this.context = context;
        this.merchants = stores;
        this.listener = listener;
        this.selectedMerchant = selectedStore;
    }

    @Override
    public MerchantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the context passed in, not the parent's.
        return new MerchantViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store, parent, false));
    }

    @SensorsDataInstrumented
    private void handleMerchantClick(int position, UserInfo.BranchBox item, View v) {
        listener.onItemSelected(position, item);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(MerchantViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final UserInfo.BranchBox item = merchants.get(position);
        holder.nameText.setText(item.merName);
        if (selectedMerchant != null) {
            // A row is selected when mno values are equal, or when both are empty or null; a
            // selected mno of "" matches an item with a null mno, and "m1" matches only "m1".
            boolean isSelected = TextUtils.equals(item.mno, selectedMerchant.mno) || (TextUtils.isEmpty(selectedMerchant.mno) && TextUtils.isEmpty(item.mno));
            if (isSelected) {
                // Both branches set the icon and the color, so reused rows do not keep an earlier
                // highlight.
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_ED7F39));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333));
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Only the name text takes taps; the position is the one captured at this bind.
        holder.nameText.setOnClickListener((v) -> handleMerchantClick(position, item, v));
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    /**
     * Caches the name and mark views of an item_store row.
     */
    static class MerchantViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView selectIcon;

        public MerchantViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_store_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }
}
