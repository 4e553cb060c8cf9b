/*
 * Binds trade records into RecyclerView rows that show a pay-type icon, a signed amount, the time,
 * the device name, a trade-type tag and three marker icons, and opens a web detail page when a row
 * is tapped. The caller passes tradeList in by reference, so changes it makes to that list show
 * here only after it notifies the adapter. onCreateViewHolder inflates a row, and ViewHolder looks
 * up its child views once. onBindViewHolder fills them for each position and installs a click
 * handler that hands the bound item to openTradeDetail, which builds the detail URL and starts
 * FrgActivity hosting WebFrg.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bratelio.cashier.bean.TranListItem;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.PayViewUtils;

import java.util.ArrayList;

import api.ApiConfig;

/**
 * 交易列表Adapter
 */
public class MyHomeTradeAdapter extends RecyclerView.Adapter<MyHomeTradeAdapter.ViewHolder> {
    /**
     * Owned by the caller; getItemCount reads its size, so it must not be null.
     */
    public ArrayList<TranListItem> tradeList;
    /**
     * Used to read colors, to inflate rows and to start the detail screen.
     */
    public Context context;

    public MyHomeTradeAdapter(ArrayList<TranListItem> tradeList, Context context) {
        this.tradeList = tradeList;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int currentPosition) {
        final TranListItem item = tradeList.get(currentPosition);
        // A null entry still counts in getItemCount, but nothing in its row is set.
        if (item != null) {
            holder.ivPayType.setImageResource(PayViewUtils.getPayTypeIcon(item.payImag));

            String monty = "";

            String payAmt = item.payAmt;
            // Only the exact tranIdent "-" gives a minus sign and the fail color; any other value,
            // null included, is shown with "+". Either way payAmt is formatted to scale 2 by
            // MoneyUtils.
            if ("-".equals(item.tranIdent)) {
                monty = "-" + MoneyUtils.formatScale(2, payAmt);
                // Both branches set the color, so a reused row never keeps the color of the sign
                // it showed before.
                holder.tvMonty.setTextColor(context.getResources().getColor(R.color.c_fail));
            } else {
                monty = "+" + MoneyUtils.formatScale(2, payAmt);
                holder.tvMonty.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            holder.tvMonty.setText(monty);
            // payDate is reformatted through DateUtils between the two named patterns.
            holder.tvTime.setText(DateUtils.convertDateFormat(item.payDate, DateUtils.monthDayTimeFormat, DateUtils.compactDateSpacedTimeFormat));

            holder.tvDeviceName.setText(item.deviceType);

            // The tag shows for any non-empty description, but it is enabled only for the two
            // pre-authorization texts, so its enabled state separates those from other trade
            // types.
            if (!TextUtils.isEmpty(item.tradeTypeDesc)) {
                holder.tvAuthTag.setVisibility(View.VISIBLE);
                holder.tvAuthTag.setEnabled("预授权".equals(item.tradeTypeDesc) || "预授权完成".equals(item.tradeTypeDesc));
                holder.tvAuthTag.setText(item.tradeTypeDesc);
            } else {
                holder.tvAuthTag.setVisibility(View.GONE);
            }
            //点击跳转详情
            holder.itemView.setOnClickListener((v) -> this.openTradeDetail(item, v));
            //储值标
            if (2 == item.tradeSourceType) {
                holder.ivStoredFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivStoredFlag.setVisibility(View.GONE);
            }
            //智慧餐厅标
            if (3 == item.tradeSourceType) {
                holder.ivFoodViewFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivFoodViewFlag.setVisibility(View.GONE);
            }
            //优惠券标
            if (!TextUtils.isEmpty(item.useCoupon)) {
                holder.ivCouponFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivCouponFlag.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View tradeItemView = LayoutInflater.from(context).inflate(R.layout.item_cashier_trade, parent, false);
        return new ViewHolder(tradeItemView);
    }

    @Override
    public int getItemCount() {
        return tradeList.size();
    }

    /**
     * Caches the row's child views so binding does not search the hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPayType;
        public TextView tvMonty;
        public TextView tvTime;
        public TextView tvDeviceName;
        public TextView tvAuthTag;
        public ImageView ivStoredFlag;
        public ImageView ivFoodViewFlag;
        public ImageView ivCouponFlag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPayType = itemView.findViewById(R.id.iv_pay_type);
            tvMonty = itemView.findViewById(R.id.tv_monty);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvAuthTag = itemView.findViewById(R.id.tv_auth_tag);
            ivStoredFlag = itemView.findViewById(R.id.iv_stored_flag);
            ivFoodViewFlag = itemView.findViewById(R.id.iv_food_view_flag);
            ivCouponFlag = itemView.findViewById(R.id.iv_coupon_flag);
        }
    }

    @SensorsDataInstrumented
    private void openTradeDetail(TranListItem item, View v) {
        // The detail URL carries uuid, payImag as payType, and tranIdent as query parameters; for
        // uuid "a1", payImag "x" and tranIdent "-" the suffix is "?uuid=a1&payType=x&tranIdent=-".
        String url = ApiConfig.UrlConstants.TRADE_DETAIL_URL + "?uuid=" + item.uuid + "&payType=" + item.payImag + "&tranIdent=" + item.tranIdent;
        Bundle bundle = WebFrg.setBundle(url);
        // WebFrg.setBundle packs the URL, and FrgActivity.start hosts WebFrg by its class name.
        FrgActivity.start(this.context, WebFrg.class.getName(), bundle, true);
        // The analytics click is recorded after navigation has started.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
