/*
 * Shows a list of QrCodeRequest devices in a RecyclerView. Any entry whose type is 1 is drawn as a
 * footer with a staff-code button, and every other entry as a device card. Cards load the device
 * picture with Glide and show the remark or name, the short serial number and the store, plus
 * extras that depend on devicesType, modelNo, amt and collectionContent. Card buttons open
 * QRCodeDetailFrg or PlatformCardSettingsFrg through FrgActivity, passing the item under
 * "fragment_extra". Each click first logs a SensorsEventTracker event labelled with the module
 * name derived from moduleType, which setDevices updates together with the list.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.PlatformCardSettingsFrg;
import com.bratelio.cashier.ui.fragment.QRCodeDetailFrg;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by every adapter callback; setDevices replaces it and calls notifyDataSetChanged so
     * RecyclerView asks again for counts, types and bindings.
     */
    public List<QrCodeRequest> devices;
    public Context context;
    public int moduleType = 0; // 配置模块 0 收款码 1 云音箱 2 其他

    public DevicesAdapter(List<QrCodeRequest> data, Context context) {
        this.devices = data;
        this.context = context;
    }

    /**
     * A null list is stored as an empty ArrayList so getItemCount and getItemViewType keep
     * working; moduleType is stored alongside so later clicks report the matching module name.
     */
    public void setDevices(List<QrCodeRequest> devices, int moduleType) {
        if (devices != null) {
            this.devices = devices;
        } else {
            this.devices = new ArrayList<>();
        }
        this.moduleType = moduleType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    /**
     * Entries with type 1 map to the footer view type 10001, which onCreateViewHolder and
     * onBindViewHolder test for; every other entry falls back to the default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (devices.get(position).type == 1) {
            return 10001;
        }
        return super.getItemViewType(position);
    }

    public void setStaffCodeListener(OnStaffCodeClickListener staffCodeListener) {
        this.staffCodeListener = staffCodeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QrCodeRequest qrCodeRequest = devices.get(position);
        // Footer rows use no item fields; the listener is set on each bind, and the early return
        // keeps the card-specific casts below from running on a FootViewHolder.
        if (getItemViewType(position) == 10001) {
            ((FootViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (staffCodeListener != null) {
                        SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.deviceListPage, getModuleName(), "查看员工码按钮");
                        staffCodeListener.onStaffCodeClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the first card gets a 16dp top margin; the else branch resets it to 0 because a
        // recycled holder would otherwise keep the margin from an earlier bind at position 0.
        ViewGroup.LayoutParams params = viewHolder.background.getLayoutParams();
        if (params instanceof ViewGroup.LayoutParams) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
            if (position == 0) {
                params1.topMargin = DensityUtils.dp2px(context, 16.0F);
            } else {
                params1.topMargin = 0;
            }
        }
        Glide.with(context).load(qrCodeRequest.equipTypePic).into(viewHolder.logo);
        // The remark wins when non-empty; with an empty or null remark the device name is shown
        // instead.
        viewHolder.deviceTypeText.setText(TextUtils.isEmpty(qrCodeRequest.devicesRemark) ? qrCodeRequest.devicesName : qrCodeRequest.devicesRemark);
        viewHolder.deviceNumText.setText("SN:" + qrCodeRequest.serialNoShort);
        viewHolder.storeNameText.setText("门店:" + qrCodeRequest.storeName);

        // Visibility is set in both branches because holders are reused: only cards whose
        // devicesType is "收款码" show the cashier button and its divider line.
        if (!"收款码".equals(qrCodeRequest.devicesType)) {
            viewHolder.cashierButton.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.cashierButton.setVisibility(View.VISIBLE);
        }
        // Listeners are rebound on each bind so each one captures the item now shown in this
        // holder, not one from an earlier bind.
        viewHolder.cashierButton.setOnClickListener(view -> showQrCodeDetail(qrCodeRequest, view));
        viewHolder.detailButton.setOnClickListener(view -> openDeviceSettings(qrCodeRequest, view));


        // The user role label appears only for "收款码" devices whose modelNo is "AM"; all other
        // cards hide it.
        if ("收款码".equals(qrCodeRequest.devicesType) && "AM".equals(qrCodeRequest.modelNo)) {
            viewHolder.userTypeText.setVisibility(View.VISIBLE);
            viewHolder.userTypeText.setText(qrCodeRequest.userRole);
        } else {
            viewHolder.userTypeText.setVisibility(View.GONE);
        }

        // The fixed-amount row needs both amt and collectionContent non-empty; for amt "20" it
        // reads "20元", and only amt is displayed.
        if (TextUtils.isEmpty(qrCodeRequest.amt) || TextUtils.isEmpty(qrCodeRequest.collectionContent)) {
            viewHolder.fixMoneyLayout.setVisibility(View.GONE);
        } else {
            viewHolder.fixMoneyLayout.setVisibility(View.VISIBLE);
            viewHolder.fixMoneyText.setText(qrCodeRequest.amt + "元");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 10001 matches the footer type from getItemViewType; any other type inflates the device
        // card layout.
        if (viewType == 10001) {
            return new FootViewHolder(LayoutInflater.from(context).inflate(R.layout.foot_add_qr, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_expand_device, parent, false));
    }

    /**
     * Logs the "查看收款码按钮" event, then opens QRCodeDetailFrg in FrgActivity with this item as a
     * Serializable extra under "fragment_extra"; the auto-track call comes last.
     */
    @SensorsDataInstrumented
    private void showQrCodeDetail(QrCodeRequest qrCodeRequest, View view) {
        SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.deviceListPage, getModuleName(), "查看收款码按钮");

        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_extra", qrCodeRequest);
        FrgActivity.start(context, QRCodeDetailFrg.class.getName(), bundle);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Same flow as showQrCodeDetail, but it logs the "设置按钮" event and opens
     * PlatformCardSettingsFrg.
     */
    @SensorsDataInstrumented
    private void openDeviceSettings(QrCodeRequest qrCodeRequest, View view) {
        SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.deviceListPage, getModuleName(), "设置按钮");

        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_extra", qrCodeRequest);
        FrgActivity.start(context, PlatformCardSettingsFrg.class.getName(), bundle);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Maps moduleType 0, 1 and 2 to the analytics module labels; any other value yields an empty
     * string.
     */
    private String getModuleName() {
        String moduleName = "";
        switch (moduleType) {
            case 0:
                moduleName = "收款码模块";
                break;
            case 1:
                moduleName = "云音箱模块";
                break;
            case 2:
                moduleName = "其他模块";
                break;
        }
        return moduleName;
    }


    /**
     * Looks up the item_expand_device views once per holder so that binds avoid repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout background;
        public ImageView logo;
        public TextView deviceTypeText;
        public TextView deviceNumText;
        public TextView storeNameText;
        public TextView cashierButton;
        public TextView detailButton;
        public View line;
        public TextView userTypeText;
        public LinearLayout fixMoneyLayout;
        public TextView fixMoneyText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.ll_bg);
            logo = itemView.findViewById(R.id.iv_logo);
            deviceTypeText = itemView.findViewById(R.id.tv_device_type);
            deviceNumText = itemView.findViewById(R.id.tv_device_num);
            storeNameText = itemView.findViewById(R.id.tv_store_name);
            cashierButton = itemView.findViewById(R.id.tv_cashier);
            detailButton = itemView.findViewById(R.id.tv_device_detail);
            line = itemView.findViewById(R.id.line);
            userTypeText = itemView.findViewById(R.id.tv_user_type);
            fixMoneyLayout = itemView.findViewById(R.id.ll_fix_money);
            fixMoneyText = itemView.findViewById(R.id.tv_fix_money);
        }
    }

    /**
     * Set through setStaffCodeListener; while it is null, pressing the footer button only records
     * the auto-tracked click.
     */
    public OnStaffCodeClickListener staffCodeListener;

    /**
     * Holder for the foot_add_qr footer; its btn_add is the staff-code button wired in
     * onBindViewHolder.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public TextView addButton;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
        }
    }

    public interface OnStaffCodeClickListener {
        void onStaffCodeClick();
    }
}
