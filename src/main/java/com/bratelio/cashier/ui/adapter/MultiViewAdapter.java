/*
 * Shows a mixed list in which UserInfo entries become account rows and String entries use a
 * separate type layout, choosing the holder class from each item's runtime class. An account row
 * shows either the merchant (when storeId is empty) or the store with its merchant, plus the role
 * name and a button whose label reflects hideAuth. Pressing the button passes the row's userId and
 * current hideAuth to the OnHideAuthClickListener. The adapter itself never changes hideAuth or
 * the list.
 */
package com.bratelio.cashier.ui.adapter;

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

public class MultiViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items;

    private OnHideAuthClickListener listener;

    public MultiViewAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Types 1 and 2 pair with the two branches in onCreateViewHolder; any other object falls back
     * to the default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof UserInfo) {
            return 1;
        } else if (item instanceof String) {
            return 2;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts the item according to the holder class, relying on getItemViewType and
        // onCreateViewHolder pairing UserInfo with ViewHolderType1 and String with
        // ViewHolderType2.
        Object item = items.get(position);
        if (holder instanceof ViewHolderType1) {
            bindMerchantItem((ViewHolderType1) holder, (UserInfo) item);
        } else if (holder instanceof ViewHolderType2) {
            bindTypeItem((ViewHolderType2) holder, (String) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_account_hidden, parent, false);
            return new ViewHolderType1(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_account_type, parent, false);
            return new ViewHolderType2(view);
        }


        return null;
    }

    /**
     * While the listener is null, the hide button only records the auto-tracked click.
     */
    public void setOnClickItemListener(OnHideAuthClickListener listener) {
        this.listener = listener;
    }

    private void bindMerchantItem(ViewHolderType1 viewHolder, UserInfo data) {
        // An empty or null storeId shows merchantName with "商户编号：" plus mno; otherwise the row
        // shows storeName with "所属商户：" plus merchantName.
        if (TextUtils.isEmpty(data.storeId)) {
            viewHolder.merchantNameText.setText(data.merchantName);
            viewHolder.storeNameText.setText("商户编号：" + data.mno);
        } else {
            viewHolder.merchantNameText.setText(data.storeName);
            viewHolder.storeNameText.setText("所属商户：" + data.merchantName);
        }

        viewHolder.roleNameText.setText(data.roleName);
        // hideAuth "01" labels the button "取消隐藏"; any other value, null included, labels it "隐藏".
        viewHolder.hideAuthButton.setText("01".equals(data.hideAuth) ? "取消隐藏" : "隐藏");
        // Rebound on each bind, the listener captures this row's UserInfo and reads userId and
        // hideAuth from it when clicked.
        viewHolder.hideAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHideAuthClick(data.userId, data.hideAuth);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void bindTypeItem(ViewHolderType2 viewHolder, String item) {
    }

    public static class ViewHolderType1 extends RecyclerView.ViewHolder {

        public TextView merchantNameText;
        public TextView storeNameText;
        public TextView roleNameText;
        public TextView hideAuthButton;

        public ViewHolderType1(View itemView) {
            super(itemView);
            merchantNameText = itemView.findViewById(R.id.tv_merchant_name);
            storeNameText = itemView.findViewById(R.id.tv_store_name);
            roleNameText = itemView.findViewById(R.id.tv_role);
            hideAuthButton = itemView.findViewById(R.id.btn_set);
        }
    }

    public static class ViewHolderType2 extends RecyclerView.ViewHolder {

        public ViewHolderType2(View itemView) {
            super(itemView);
        }
    }


    public interface OnHideAuthClickListener {
        void onHideAuthClick(String userId, String hideAuth);
    }
}
