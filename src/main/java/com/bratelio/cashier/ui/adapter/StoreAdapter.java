/*
 * Lists stores by name, marks the one that matches a given selected store with an icon and a
 * highlight color, and passes taps on a name to an ItemEventListener with the position and the
 * item. The selected store is set once in the constructor, and a tap does not move the mark.
 * onCreateViewHolder inflates item_store rows, and onBindViewHolder applies the match rule and the
 * click handler.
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
import com.bratelio.cashier.bean.StoreSelectBean;

import java.util.List;

import listener.ItemEventListener;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {

    Context context;
    List<StoreSelectBean> stores;
    ItemEventListener listener;
    /**
     * When null, binding sets neither the mark nor the text color.
     */
    private StoreSelectBean selectedStore;

    public StoreAdapter(Context context, StoreSelectBean selectedStore, List<StoreSelectBean> stores, ItemEventListener listener) {
        this.context = context;
        this.stores = stores;
        this.listener = listener;
        this.selectedStore = selectedStore;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store, parent, false));
    }

    @SensorsDataInstrumented
    private void handleStoreClick(int position, StoreSelectBean item, View v) {
        // Called without a null check, so the constructor needs a listener.
        listener.onItemSelected(position, item);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final StoreSelectBean item = stores.get(position);
        holder.nameText.setText(item.storeName);
        if (selectedStore != null) {
            // Matches on equal storeId, or when both ids are empty or null; a selected id of ""
            // matches an item with a null id, and a selected "s1" matches only "s1".
            boolean isSelected = TextUtils.equals(item.storeId, selectedStore.storeId) || (TextUtils.isEmpty(selectedStore.storeId) && TextUtils.isEmpty(item.storeId));
            if (isSelected) {
                // Both branches set the icon and the color, so reused rows do not keep a previous
                // highlight.
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_ED7F39));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333));
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Only the name text takes taps, not the whole row; the position passed is the one from
        // this bind.
        holder.nameText.setOnClickListener((v) -> handleStoreClick(position, item, v));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    /**
     * Caches the name and mark views of an item_store row.
     */
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView selectIcon;

        public StoreViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_store_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }
}
