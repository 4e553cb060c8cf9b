/*
 * Shows tabs, each a name with its icon drawn above the text, taken from two parallel lists that
 * must keep the same length and order. onCreateViewHolder installs a click listener that reports
 * the tab's adapter position and the name list. removeTab deletes the matching entry from both
 * lists and then refreshes.
 */
package com.bratelio.cashier.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import listener.OnRecyclerItemClickListener;

public class SmartMarketAdapter extends RecyclerView.Adapter<SmartMarketAdapter.TabViewHolder> {
    /**
     * Index i here pairs with index i in tabIcons; getItemCount uses this list's size alone.
     */
    private List<String> tabNames;
    private List<Drawable> tabIcons;
    private OnRecyclerItemClickListener listener;

    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tabText;
        View rootView;

        public TabViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tabText = itemView.findViewById(R.id.tv_tab);
        }
    }

    public SmartMarketAdapter(List<String> tabNames, List<Drawable> tabIcons) {
        this.tabNames = tabNames;
        this.tabIcons = tabIcons;
    }

    public void OnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        String name = tabNames.get(position);
        Drawable drawable = tabIcons.get(position);
        // setCompoundDrawables draws nothing without bounds, so the icon is given its minimum size
        // here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tabText.setText(name);
        // The top slot places the icon above the text.
        holder.tabText.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_market_recycler_item, parent, false);
        TabViewHolder holder = new TabViewHolder(view);
        // The listener field is read at click time, so setting it after rows are created still
        // works.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), tabNames);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return holder;
    }

    public void removeTab(int position) {
        // Removes only when position < size; with 3 tabs, position 2 is removed (3 >= 3) and
        // position 3 is ignored. Both caller-owned lists are changed in place, then every row
        // rebinds.
        if (tabNames.size() >= position + 1) {
            tabNames.remove(position);
            tabIcons.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return tabNames.size();
    }
}
