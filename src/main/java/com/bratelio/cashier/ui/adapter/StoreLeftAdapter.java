/*
 * Shows merchants as a side list in which the selection moves on tap. Each row is styled bold on a
 * white background when its mno matches selectedMerchant, and normal on a light grey background
 * otherwise. A tap stores the tapped item as the new selection, tells the ItemEventListener, then
 * rebinds every row so the styling follows. Unlike the list adapters above, this one keeps its own
 * selection state.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.UserInfo;

import java.util.List;

import listener.ItemEventListener;

public class StoreLeftAdapter extends RecyclerView.Adapter<StoreLeftAdapter.MerchantLeftViewHolder> {

    Context context;
    List<UserInfo.BranchBox> merchants;
    ItemEventListener listener;
    /**
     * Starts as the constructor value and is replaced on each tap; while it is null, binding
     * applies no styling.
     */
    private UserInfo.BranchBox selectedMerchant;

    public StoreLeftAdapter(Context context, UserInfo.BranchBox selectedStore, List<UserInfo.BranchBox> stores, ItemEventListener listener) {
        this.context = context;
        this.merchants = stores;
        this.listener = listener;
        this.selectedMerchant = selectedStore;
    }

    @Override
    public MerchantLeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MerchantLeftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_left, parent, false));
    }

    @Override
    public void onBindViewHolder(MerchantLeftViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final UserInfo.BranchBox item = merchants.get(position);
        holder.nameText.setText(item.merName);
        if (selectedMerchant != null) {
            // Matches on equal mno, or when both are empty or null; a selected mno of "" therefore
            // matches an item with a null mno.
            boolean isSelected = TextUtils.equals(item.mno, selectedMerchant.mno) || (TextUtils.isEmpty(selectedMerchant.mno) && TextUtils.isEmpty(item.mno));
            if (isSelected) {
                // Typeface and background are both set in each branch so reused rows show only the
                // current selection's style.
                holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.nameText.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {

                holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.nameText.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }
        }
        // Only the name text takes taps; the position is the one captured at this bind.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The selection is updated before the refresh so the rebind sees the new
                // selection. The listener is called before the rows are restyled and must not be
                // null.
                selectedMerchant = item;
                listener.onItemSelected(position, item);
                // The whole list is refreshed because both the old and the new selected rows need
                // restyling, and the old position is not tracked.
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    /**
     * Caches the name view of an item_store_left row.
     */
    static class MerchantLeftViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public MerchantLeftViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_store_name);
        }
    }
}
