/*
 * Shows stores to choose from in two row layouts: a plain name row, and a row that adds a market
 * status icon and is dimmed when its status is in a caller-given lock list. getItemViewType picks
 * the layout from each StoreInfoBean's type, and onCreateViewHolder inflates that layout and
 * installs one click listener per row. onBindViewHolder fills the row and marks the selected
 * store. Clicks go to a listener set through the OnRecyclerItemClickListener method, which
 * receives the adapter position and the whole store list rather than one item. The selected store
 * is fixed at construction, and nothing here changes it after a click.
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.utils.PayViewUtils;

import java.util.ArrayList;
import java.util.List;

import listener.OnRecyclerItemClickListener;

import enums.LayoutType;
import enums.ShopSignStatus;

/**
 * 选择门店Activity中所需要的adapter
 */
public class SelectStoreActAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the caller; positions index it directly.
     */
    private List<StoreInfoBean> stores;
    private OnRecyclerItemClickListener listener;
    /**
     * May be null, meaning no store is chosen yet; the first row then shows the selected mark.
     */
    private StoreInfoBean selectedStore;
    /**
     * Market status codes, as strings, whose rows are drawn at 0.8 alpha; null dims no row.
     * Dimming does not stop clicks, which still reach the listener.
     */
    private ArrayList<String> disableClickStoreStatusList;
    private Context context;

    public SelectStoreActAdapter(Context context, List<StoreInfoBean> stores, StoreInfoBean selectedStore, ArrayList<String> disableClickStoreStatusList) {
        this.context = context;
        this.stores = stores;
        this.selectedStore = selectedStore;
        this.disableClickStoreStatusList = disableClickStoreStatusList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_store_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }

    public class SmartMarketViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView selectIcon;
        private ImageView statusIcon;
        private View rootView;

        public SmartMarketViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameText = itemView.findViewById(R.id.tv_store_name);
            selectIcon = itemView.findViewById(R.id.iv_select_store);
            statusIcon = itemView.findViewById(R.id.iv_smart_status);
        }
    }

    /**
     * The click handler reads the field at click time, so this may be called before or after rows
     * exist.
     */
    public void OnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    // 头部显示
    private void showIcon(ImageView icon) {

        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    /**
     * Any type other than the LAYOUT_TYPE_TEXT code falls back to the smart-market layout, so
     * onCreateViewHolder sees only two view types.
     */
    @Override
    public int getItemViewType(int position) { //重写该方法
        super.getItemViewType(position);
        if (stores.get(position).getType() == LayoutType.LAYOUT_TYPE_TEXT.getCode()) {
            return LayoutType.LAYOUT_TYPE_TEXT.getCode();
        } else {
            return LayoutType.LAYOUT_TYPE_SMART_TEXT.getCode();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final StoreInfoBean item = stores.get(position);
        boolean noSelectStore = selectedStore == null;
        // A store counts as selected only when the selected store has a non-null id equal to this
        // item's id; two null ids do not match.
        boolean select = !noSelectStore && (selectedStore.getStoreId() != null && selectedStore.getStoreId().equals(item.getStoreId()));
        // With selectedStore null and three stores, position 0 shows its mark and positions 1 and
        // 2 get INVISIBLE.
        boolean isHeader = position == 0;
        List<String> lockStoreStatusList = this.disableClickStoreStatusList;

        // The holder kind follows getItemViewType, which is why the else branch can cast to
        // SmartMarketViewHolder.
        if (holder instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.nameText.setText(item.getStoreName());
            viewHolder.selectIcon.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            if (isHeader && noSelectStore) {
                showIcon(viewHolder.selectIcon);
            }
        } else {
            // The status becomes a string so it can be compared with ShopSignStatus codes and the
            // lock list. The four checks are separate ifs, and a status that matches none sets no
            // background.
            String marketStatus = String.valueOf(item.getMarketStatus());
            SmartMarketViewHolder smartMarketViewHolder = (SmartMarketViewHolder) holder;
            smartMarketViewHolder.nameText.setText(item.getStoreName());
            if (ShopSignStatus.NOT_OPEN.getCode().equals(marketStatus)) {
                smartMarketViewHolder.statusIcon.setBackground(context.getDrawable(R.drawable.icon_not_open));
            }
            if (ShopSignStatus.OPENED.getCode().equals(marketStatus)) {
                smartMarketViewHolder.statusIcon.setBackground(context.getDrawable(R.drawable.icon_opened));
            }
            if (ShopSignStatus.CLOSED.getCode().equals(marketStatus)) {
                smartMarketViewHolder.statusIcon.setBackground(context.getDrawable(R.drawable.icon_closed));
            }
            if (ShopSignStatus.TO_BE_SIGNED.getCode().equals(marketStatus)) {
                smartMarketViewHolder.statusIcon.setBackground(context.getDrawable(R.drawable.icon_stay));
            }
            // Alpha is set in both branches so a reused row does not keep a dimmed look; 1F is
            // fully opaque.
            if (lockStoreStatusList == null || !lockStoreStatusList.contains(String.valueOf(marketStatus))) {
                PayViewUtils.setViewAlphaRecursive(smartMarketViewHolder.rootView, 1F);
            } else {
                PayViewUtils.setViewAlphaRecursive(smartMarketViewHolder.rootView, 0.8F);
            }

            smartMarketViewHolder.statusIcon.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, keeps the mark's space so names stay aligned.
            smartMarketViewHolder.selectIcon.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            if (isHeader && noSelectStore) {
                showIcon(smartMarketViewHolder.selectIcon);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view;
        final RecyclerView.ViewHolder holder;
        if (viewType == LayoutType.LAYOUT_TYPE_TEXT.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_store_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_store_item2, parent, false);
            holder = new SmartMarketViewHolder(view);
        }
        // getAdapterPosition is read at click time, so the index stays correct after rebinding. It
        // can be RecyclerView.NO_POSITION while the layout is updating, and that value is passed
        // on unchanged.
        view.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override

            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), stores);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return holder;
    }
}
