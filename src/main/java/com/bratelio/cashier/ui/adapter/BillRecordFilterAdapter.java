/*
 * Shows BillItemBean rows whose getViewType returns a layout resource id, which serves both as the
 * RecyclerView view type and as the layout UniversalViewHodler.inflate builds. Binding branches on
 * that id: trade rows get a signed, colored amount and open a web detail page on click, loading
 * footers show a status text, and detail rows are filled by BillViewBinder. addItems appends rows
 * and redraws the list.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiConfig;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.BillItemBean;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐单记录适配器
 */

public class BillRecordFilterAdapter extends RecyclerView.Adapter<UniversalViewHodler> {


    public List<BillItemBean> items = new ArrayList<>();


    @Override
    public UniversalViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so inflate builds that layout.
        return UniversalViewHodler.inflate(parent.getContext(), viewType, parent);
    }

    @Override
    public void onBindViewHolder(UniversalViewHodler holder, @SuppressLint("RecyclerView") final int position) {
        final BillItemBean data = items.get(position);
        // The bean keeps the index it was last bound at.
        data.pos = position;
        int viewType = data.getViewType();
        if (viewType == R.layout.item_jxsq_bill_detail) {
            holder.setText(R.id.tv_trade_time, data.tradeTime);
            TextView mTvMoney = ((TextView) holder.getView(R.id.tv_money));
            // tranResult "01" shows the amount red with a minus sign; any other value, null
            // included, shows it dark with a plus sign.
            if ("01".equals(data.tranResult)) {
                mTvMoney.setTextColor(mTvMoney.getResources().getColor(R.color.c_ff3b30));
                mTvMoney.setText("-" + data.amt);
            } else {
                mTvMoney.setTextColor(mTvMoney.getResources().getColor(R.color.c_333333));
                mTvMoney.setText("+" + data.amt);
            }
            // Tapping the row opens its detail page.
            holder.getRootView().setOnClickListener(view -> openBillDetail(data, view));
        } else if (viewType == R.layout.item_footer_loading) {
            // Footer rows show the status description as their hint.
            holder.setText(R.id.tv_hint, data.tranStsDesc);
        } else if (viewType == R.layout.item_bill_detail) {
            holder.setText(R.id.tv_time, data.creTm);
            BillViewBinder.bindBillDetailAlt(holder, data);
        }
    }


    @SensorsDataInstrumented
    private static void openBillDetail(BillItemBean data, View view) {
        // Opens a web page in FrgActivity, passing orderNo as the uuid query parameter.
        Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.BILL_DETAILS_URL + "?uuid=" + data.orderNo);
        FrgActivity.start(view.getContext(), WebFrg.class.getName(), bundle, true);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onBindViewHolder(UniversalViewHodler holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }


    public void addItems(List<BillItemBean> items) {
        // Appends after existing rows and redraws the whole list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        CustomLinearLayoutManager manager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
    }
}
