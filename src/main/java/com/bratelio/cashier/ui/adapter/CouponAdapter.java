/*
 * Lists third-party coupon entries, each with a platform icon, a label and an action button. All
 * drawables are loaded once in the constructor and reused across rows. Because holders are reused,
 * binding first clears the row click listener and shows the button, then configures them by
 * matchResult: "1" gives the verify button, other values the enable button, and "hxjl" hides the
 * button and makes the whole row clickable. Every click calls recordPlatform and then the listener
 * from setOnItemClickListener, which must be set before rows are bound for any click to be wired.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.PoiMatchResultBean;

import java.util.List;

/**
 * 第三方优惠
 */

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    public List<PoiMatchResultBean> coupons;
    public Context context;
    private final Drawable meituanIcon;
    private final Drawable douyinIcon;
    private final Drawable writeOffIcon;
    private final Drawable arrowRightIcon;
    private final Drawable arrowRightBlackIcon;
    private final Drawable notOpenBackground;
    private final Drawable openBackground;
    private OnCouponClickListener itemClickListener;



    /**
     * 初始化
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public CouponAdapter(List<PoiMatchResultBean> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
        // Loaded once here so binding does not fetch resources per row.
        meituanIcon = context.getResources().getDrawable(R.drawable.icon_meituan);
        douyinIcon = this.context.getResources().getDrawable(R.drawable.icon_douyin);
        writeOffIcon = this.context.getResources().getDrawable(R.drawable.icon_hexiao);
        arrowRightIcon = this.context.getResources().getDrawable(R.drawable.item_open_icon_right);
        arrowRightBlackIcon = this.context.getResources().getDrawable(R.drawable.item_opem_icon_black_right);
        notOpenBackground = this.context.getResources().getDrawable(R.drawable.bg_btn_coupon_not_open);
        openBackground = this.context.getResources().getDrawable(R.drawable.bg_btn_coupon_open);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PoiMatchResultBean bean = coupons.get(position);
        // "1" gets the verify label, dark text and a black arrow; any other value, null included,
        // gets the enable label, orange text and the other arrow.
        if ("1".equals(bean.matchResult)) {
            holder.openText.setText("去验券");
            holder.openText.setTextColor(Color.parseColor("#4D4D4D"));
            holder.openText.setBackground(openBackground);
            holder.openText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowRightBlackIcon, null);
        } else {
            holder.openText.setText("去开通");
            holder.openText.setTextColor(Color.parseColor("#ED7F39"));
            holder.openText.setBackground(notOpenBackground);
            holder.openText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowRightIcon, null);
        }
        // Resets state left by an earlier binding of this reused holder, such as a hidden button
        // or a row listener from an "hxjl" row.
        holder.itemView.setOnClickListener(null);
        holder.openText.setVisibility(View.VISIBLE);
        // "hxjl" rows are clickable as a whole, only when a listener exists, and show no button.
        if ("hxjl".equals(bean.matchResult)) {
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        recordPlatform(bean.platform);
                        itemClickListener.onCouponClick(bean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            holder.openText.setVisibility(View.GONE);
        } else if (itemClickListener != null) {
            holder.openText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    recordPlatform(bean.platform);
                    itemClickListener.onCouponClick(bean);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Codes 00 and 01 share one icon with two labels, 02 uses another icon, and hxjl uses the
        // write-off icon; any other code leaves icon and label as the reused holder had them.
        switch (bean.platform) {
            case "00":
                holder.iconFlag.setImageDrawable(meituanIcon);
                holder.typeText.setText("美团团购(餐饮)");
                break;
            case "01":
                holder.iconFlag.setImageDrawable(meituanIcon);
                holder.typeText.setText("美团团购(非餐饮)");
                break;
            case "02":
                holder.iconFlag.setImageDrawable(douyinIcon);
                holder.typeText.setText("抖音团购");
                break;
            case "hxjl":
                holder.iconFlag.setImageDrawable(writeOffIcon);
                holder.typeText.setText("核销记录");
                break;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.item_thrid_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * 设置监听
     */
    public void setOnItemClickListener(OnCouponClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Empty; each click calls it with the platform code before the listener.
     */
    public void recordPlatform(String platform) {
    }

    public interface OnCouponClickListener {
        void onCouponClick(PoiMatchResultBean bean);
    }


    /**
     * Finds the icon, label and button views once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconFlag;
        public TextView typeText;
        public TextView openText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconFlag = itemView.findViewById(R.id.iv_icon_coupon_flag);
            typeText = itemView.findViewById(R.id.tv_type);
            openText = itemView.findViewById(R.id.tv_open);
            LinearLayout linearLayout = itemView.findViewById(R.id.rel_coupon);
        }
    }
}
