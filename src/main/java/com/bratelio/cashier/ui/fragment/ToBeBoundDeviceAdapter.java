/*
 * Lists devices waiting to be bound as RecyclerView cards and tracks a single selected row. Each
 * card shows the device's model and serial number, the shared store name, the bound model and
 * serial when present, and a picture that Glide loads from the device's image URL. Tapping a card
 * runs selectItem, which records the row in selectedPosition and redraws the list so only that row
 * shows the selected background and check icon. getSelectedDevice then returns the chosen entry,
 * or null while nothing is chosen.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.QrCodeRequest;

import java.util.List;

class ToBeBoundDeviceAdapter extends RecyclerView.Adapter<ToBeBoundDeviceAdapter.DeviceViewHolder> {
    Context context;
    List<QrCodeRequest> devices;
    String storeName;
    /**
     * -1 means no row is selected; getSelectedDevice and the highlight checks in onBindViewHolder
     * both depend on this value.
     */
    int selectedPosition = -1;

    public ToBeBoundDeviceAdapter(Context context, List<QrCodeRequest> devices, String storeName) {
        this.context = context;
        this.devices = devices;
        this.storeName = storeName;
        // Only a list with exactly one device starts with a row selected, so getSelectedDevice
        // returns it without a tap; a null list, an empty list or one with two or more devices
        // starts with nothing selected.
        if (devices != null && devices.size() == 1)//默认选中
            selectedPosition = 0;
    }

    @SensorsDataInstrumented
    private void selectItem(int position, DeviceViewHolder holder, View v) {
        // Tapping the row that is already selected changes nothing, though the click is still
        // reported to analytics. Otherwise the tapped holder is highlighted at once, and
        // notifyDataSetChanged rebinds every row so the previously selected row loses its
        // highlight.
        if (position != selectedPosition) {
            selectedPosition = position;
            holder.itemView.setBackgroundResource(R.drawable.shape_device_bg_sel);
            holder.checkView.setImageResource(R.drawable.ic_bd_sel);
            notifyDataSetChanged();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    public QrCodeRequest getSelectedDevice() {
        // Returns null until a row is chosen; for example, with three devices and no tap,
        // selectedPosition stays -1.
        return selectedPosition > -1 ? devices.get(selectedPosition) : null;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        QrCodeRequest bean = devices.get(position);
        holder.modelView.setText(bean.modelNo);
        holder.snView.setText("SN:" + bean.serialNo);
        holder.storeNameView.setText("绑定门店:" + storeName);
        // Each branch sets visibility explicitly because views are recycled; without the GONE
        // branch, a row reused from a bound device would keep showing stale bound text.
        if (!TextUtils.isEmpty(bean.bindModelno)) {
            holder.bindModelView.setVisibility(View.VISIBLE);
            holder.bindModelView.setText(bean.bindModelno);
        } else {
            holder.bindModelView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.bindSn)) {
            holder.bindSnView.setVisibility(View.VISIBLE);
            holder.bindSnView.setText("SN:" + bean.bindSn);
        } else {
            holder.bindSnView.setVisibility(View.GONE);
        }

        Glide.with(context).load(bean.equipTypePic).into(holder.qrBackground);


        // The listener is attached again on every bind and captures the position of this bind.
        holder.itemView.setOnClickListener((v) -> {
            selectItem(position, holder, v);

        });

        // The highlight is recomputed from selectedPosition on every bind, so a recycled view
        // never keeps another row's selected look.
        holder.itemView.setBackgroundResource(selectedPosition == position ? R.drawable.shape_device_bg_sel : R.drawable.shape_device_bg_nor);
        holder.checkView.setImageResource(selectedPosition == position ? R.drawable.ic_bd_sel : R.drawable.ic_bd_nor);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tobebund_device, parent, false));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView qrBackground, checkView;
        TextView modelView, snView, storeNameView, bindModelView, bindSnView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            qrBackground = itemView.findViewById(R.id.iv_qr_bg);
            modelView = itemView.findViewById(R.id.tv_device_model);
            snView = itemView.findViewById(R.id.tv_device_sn);
            storeNameView = itemView.findViewById(R.id.tv_store_name);
            bindModelView = itemView.findViewById(R.id.tv_bind_device_model);
            bindSnView = itemView.findViewById(R.id.tv_bind_device_sn);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

}
