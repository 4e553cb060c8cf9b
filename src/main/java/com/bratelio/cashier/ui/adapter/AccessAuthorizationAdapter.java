/*
 * Lists staff members with a checkbox that shows whether each one holds a privilege; the value
 * "01" means checked. User toggles are reported to an OnAuthorizationChangeListener along with the
 * item and its position. The divider under each row is inset on both sides except under the last
 * row. updateItems swaps the whole list and rebinds every row.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.PrivilegeList;
import com.bratelio.cashier.utils.DensityUtils;

import java.util.List;

public class AccessAuthorizationAdapter extends RecyclerView.Adapter<AccessAuthorizationAdapter.AuthorizationHolder> {

    /**
     * 数据源
     */
    List<PrivilegeList.StaffInfo> items;

    Context context;

    OnAuthorizationChangeListener listener;

    private int itemMargin;
    public AccessAuthorizationAdapter(Context context, String flag, List<PrivilegeList.StaffInfo> newsList, OnAuthorizationChangeListener listener) {
        this.context = context;
        this.items = newsList;
        this.listener = listener;
        // Converts 16dp to pixels once. This value is the side inset for dividers between rows.
        itemMargin = DensityUtils.dpToPx(context, 16.0F);

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(AuthorizationHolder holder, final int position) {
        final PrivilegeList.StaffInfo item = items.get(position);
        holder.userNameView.setText(item.userName);
        // The old listener is removed before setChecked. Otherwise, binding a recycled holder
        // would fire the previous row's listener and report a change the user never made.
        holder.switchView.setOnCheckedChangeListener(null);
        // Any value other than "01", including null, shows as unchecked.
        holder.switchView.setChecked("01".equals(item.havePrivilege));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
        // Only the last row's divider spans the full width. With 5 items, position 4 gets 0
        // margins and positions 0 to 3 get itemMargin on both sides.
        if (items.size()-1 == position) {
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.rightMargin = params.leftMargin = itemMargin;
        }


        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // The position passed on is the one captured at bind time. Rows stay current
                    // after updateItems because notifyDataSetChanged rebinds them all.
                    listener.onItemCheckedChanged(item, buttonView, isChecked, position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }


        });
    }

    @Override
    public AuthorizationHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new AuthorizationHolder(LayoutInflater.from(context).inflate(R.layout.item_access_authorization, parent, false));
    }

    /**
     * Keeps a reference to the given list rather than a copy. A null list would make getItemCount
     * throw.
     */
    public void updateItems(List<PrivilegeList.StaffInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AuthorizationHolder extends RecyclerView.ViewHolder {
        TextView userNameView;
        CheckBox switchView;
        View lineView;

        public AuthorizationHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            switchView = itemView.findViewById(R.id.cb_switch);
            lineView = itemView.findViewById(R.id.line);
        }
    }

    public interface OnAuthorizationChangeListener{
        void onItemCheckedChanged(PrivilegeList.StaffInfo item, CompoundButton buttonView, boolean isChecked, int position);
    }
}
