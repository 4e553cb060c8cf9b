/*
 * Fills an expandable list with group titles and, under each, device entries described by
 * QrCodeRequest. groupArray and childArray are parallel by index: childArray.get(i) holds the
 * children of group i. Each child row shows the device's picture, name, serial and store, plus two
 * links that open QRCodeDetailFrg or PlatformCardSettingsFrg in FrgActivity with the device as
 * "fragment_extra". Row views are recycled, with their holders kept in the view tag.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;

import java.util.ArrayList;
import java.util.List;

class MyExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> groupArray; // 组列表
    /**
     * Must have a list for every group index, or getChildrenCount and getChild throw
     * IndexOutOfBoundsException.
     */
    private List<List<QrCodeRequest>> childArray; // 子列表
    private UserInfo mUser;

    //自定义构造函数。
    public MyExpandableAdapter(Context context, ArrayList<String> groups, List<List<QrCodeRequest>> children, UserInfo mUser) {
        mContext = context;
        groupArray = groups;
        childArray = children;
        this.mUser = mUser;
    }

    //获得某个父项的某个子项
    @Override
    public Object getChild(int parentPos, int childPos) {
        return childArray.get(parentPos).get(childPos);
    }

    //获得子项ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position, so it is unique within a group but repeats across
        // groups.
        return childPosition;
    }

    //获得子项显示的视图
    @Override
    public View getChildView(int groupPosition, int childPos, boolean isLastChild,
                             View convertView, ViewGroup viewGroup) {
        QrCodeRequest child = (QrCodeRequest) getChild(groupPosition, childPos);
        ChildViewHolder holder;
        // A new row is inflated once and its subviews are cached in a holder tag; a recycled row
        // reuses that holder and is fully rebound below.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expand_device, null);
            holder.logoView = convertView.findViewById(R.id.iv_logo);
            holder.deviceTypeView = convertView.findViewById(R.id.tv_device_type);
            holder.deviceNumView = convertView.findViewById(R.id.tv_device_num);
            holder.storeNameView = convertView.findViewById(R.id.tv_store_name);
            holder.cashierView = convertView.findViewById(R.id.tv_cashier);
            holder.deviceDetailView = convertView.findViewById(R.id.tv_device_detail);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Glide.with(mContext).load(child.equipTypePic).into(holder.logoView);
        // The remark is shown when it is non-empty; otherwise the device name is shown.
        holder.deviceTypeView.setText(TextUtils.isEmpty(child.devicesRemark) ? child.devicesName : child.devicesRemark);
        holder.deviceNumView.setText("SN:" + child.serialNoMask);
        holder.storeNameView.setText("所属门店:" + child.storeName);
        // The cashier link and its line appear only for devicesType "收款码". Both branches set
        // visibility because a recycled row may still carry the other state.
        if (!"收款码".equals(child.devicesType)) {
            holder.cashierView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.cashierView.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind so they capture this row's child, not the one the
        // recycled view showed before.
        holder.cashierView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", child);
            FrgActivity.start(mContext, QRCodeDetailFrg.class.getName(), bundle);
        });
        holder.deviceDetailView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", child);
            FrgActivity.start(mContext, PlatformCardSettingsFrg.class.getName(), bundle);
        });
        // The child is also stored under tag_id1, separate from the holder kept in the default
        // tag.
        convertView.setTag(R.id.tag_id1, child);
        return convertView;
    }

    //获取当前父项的子项个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return childArray.get(groupPosition).size();
    }

    //获取父项名称
    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    //获取父项个数
    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    //获取父项ID
    @Override
    public long getGroupId(int groupPosition) {
        // The group id is just its position.
        return groupPosition;
    }

    //获取父项显示视图
    @Override
    public View getGroupView(int i, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_qrcode, null);
            holder.groupNameView = convertView.findViewById(R.id.tv_group_name);
            holder.logoView = convertView.findViewById(R.id.iv_logo);
            holder.lineTopView = convertView.findViewById(R.id.line_top);
            holder.lineBottomView = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Group 0 has no separator lines and every other group gets a top line. Group 3 alone
        // shows a bottom line, and only when collapsed: collapsed it shows top and bottom lines,
        // expanded only the top.
        if (i == 0) {
            holder.lineBottomView.setVisibility(View.GONE);
            holder.lineTopView.setVisibility(View.GONE);
        } else {
            holder.lineTopView.setVisibility(View.VISIBLE);
            holder.lineBottomView.setVisibility(View.GONE);
        }
        if (isExpanded) {
            // The arrow icon points down when the group is expanded and right when it is
            // collapsed.
            holder.logoView.setBackgroundResource(R.drawable.ic_blue_buttom);
            if (i == 3)
                holder.lineBottomView.setVisibility(View.GONE);
        } else {
            holder.logoView.setBackgroundResource(R.drawable.ic_blue_right);
            if (i == 3)
                holder.lineBottomView.setVisibility(View.VISIBLE);
        }
        holder.groupNameView.setText(groupArray.get(i));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //组视图中的元素
    private class GroupViewHolder {
        private ImageView logoView;
        private TextView groupNameView;
        private View lineTopView;
        private View lineBottomView;
    }

    //子视图中的元素
    private class ChildViewHolder {
        private ImageView logoView;
        private TextView deviceTypeView;
        private TextView deviceNumView;
        private TextView storeNameView;
        private TextView cashierView;
        private TextView deviceDetailView;
        private View lineView;
    }
}
