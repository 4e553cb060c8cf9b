/*
 * Shows a list of stores and marks the one that matches the store passed at construction with a
 * visible icon and an accent name colour; the others get a plain colour and a hidden icon that
 * still keeps its space. Taps on a store name go to the ItemEventListener with the row position
 * and the bean.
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

/**
 * 门店右侧适配器
 */

public class StoreRightAdapter extends RecyclerView.Adapter<StoreRightAdapter.ItemViewHolder> {

    Context context;
    List<StoreSelectBean> stores;
    ItemEventListener listener;
    /**
     * Set once in the constructor; rows compare against its storeId or its mno.
     */
    private StoreSelectBean selectedStore;


    public StoreRightAdapter(Context ctx, StoreSelectBean storeSelectBean, List<StoreSelectBean> stotes, ItemEventListener listener) {
        this.context = ctx;
        this.stores = stotes;
        this.listener = listener;
        this.selectedStore = storeSelectBean;
    }

    @Override
    public StoreRightAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_right, parent, false));
    }

    @Override
    public void onBindViewHolder(StoreRightAdapter.ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Rows match on storeId when the row has one and on mno otherwise, e.g. a row with an
        // empty storeId and the selected mno is highlighted; when selectedStore is null, neither
        // colour nor icon is touched.
        StoreSelectBean storeBean = stores.get(position);
        holder.nameView.setText(storeBean.storeName);
        if (selectedStore != null) {
            if (!TextUtils.isEmpty(storeBean.storeId)) {
                if (storeBean.storeId.equals(selectedStore.storeId)) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.c_ED7F39));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.c_333333));
                    // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (storeBean.mno.equals(selectedStore.mno)) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.c_ED7F39));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.c_333333));
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }

        }

        // Only the name view is clickable, and the position passed on is the one captured at bind
        // time.
        holder.nameView.setOnClickListener(view -> {
            onItemClick(position, storeBean, view);
        });
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, StoreSelectBean storeBean, View view) {
        // listener is called without a null check, so the constructor must receive one.
        listener.onItemSelected(position, storeBean);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectedIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_store_name);
            selectedIcon = itemView.findViewById(R.id.iv_select);
        }
    }
}
