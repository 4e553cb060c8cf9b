/*
 * Shows a two-tab screen of on/off privilege switches for the staff of one QR code, with store
 * managers on tab 0 and cashiers on tab 1. setData sends request 106 for the QR code id, and its
 * response refills both lists. Picking a tab swaps which list the single adapter shows. Flipping a
 * switch sends request 107 with the new status. On success the remembered item's havePrivilege is
 * flipped; on failure the adapter is redrawn so the switch falls back to the stored value. qrCode
 * is read from the arguments in initView, and both requests use its id.
 */
package com.bratelio.cashier.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.ListenModeManager;
import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.PrivilegeList;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.ui.adapter.AccessAuthorizationAdapter;
import com.bratelio.cashier.utils.SensorsEventTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_access_authorization)
public class AccessAuthorizationFrg extends SingleFrg implements TabLayout.OnTabSelectedListener {

    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.tv_list_hint)
    TextView mTvListHint;
    @ViewInject(R.id.rv_device)
    RecyclerView recyclerView;
    @ViewInject(R.id.ll_empty)
    LinearLayout mLlEmptyView;
    QrCodeRequest qrCode;
    AccessAuthorizationAdapter mAdapter;
    /**
     * Only the most recently toggled row is remembered, and the 107 success handler flips this
     * one.
     */
    private PrivilegeList.StaffInfo currentItem;
    private int currentPos;
    /**
     * Both lists are cleared and refilled in place by handlTerminal, never reassigned, so the
     * adapter and changePage keep working on the same objects.
     */
    public List<PrivilegeList.StaffInfo> staffPrivilegeList = new ArrayList<>();
    public List<PrivilegeList.StaffInfo> storeMPrivilegeList = new ArrayList<>();

    /**
     * A JSONException is only printed, and the request is still posted with whatever fields were
     * set before it.
     */
    private void changeCheck(PrivilegeList.StaffInfo item, CompoundButton buttonView, boolean isChecked) {
        this.currentItem = item;
        JSONObject json = new JSONObject();
        try {
            json.put("id", qrCode.id);
            json.put("userId", item.userId);
            // These are the same codes that onReqSuccess toggles in havePrivilege once the server
            // accepts the change.
            json.put("status", isChecked ? "01" : "00");
            ListenModeManager.getInstance().fillCommonParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(107, json);
    }

    /**
     * Position 0 shows the store-manager list and position 1 the cashier list; any other position
     * leaves the screen unchanged.
     */
    private void changePage() {
        switch (currentPos) {
            case 0:
                mTvListHint.setText("1、语音播报  ｜  2、推送通知  ");
                mAdapter.updateItems(storeMPrivilegeList);
                isShowEmpty(storeMPrivilegeList);
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.authManagePage,"店长模块");
                break;
            case 1:
                mTvListHint.setText("1、交易查看  ｜  2、语音播报  ｜  3、推送通知  ");
                mAdapter.updateItems(staffPrivilegeList);
                isShowEmpty(staffPrivilegeList);
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.authManagePage, "收银员模块");
                break;

        }


    }

    /**
     * If the response is null or not successful, the previous list contents stay, but the empty
     * view is still refreshed.
     */
    private void handlTerminal(ResponseBean b) {
        if (b != null && b.reqSuccess()) {
            // Assumes request 106 always returns a PrivilegeList as its data.
            PrivilegeList list = (PrivilegeList) b.data;
            staffPrivilegeList.clear();
            storeMPrivilegeList.clear();
            staffPrivilegeList.addAll(list.staffPrivilegeList);
            storeMPrivilegeList.addAll(list.storeMPrivilegeList);
        }
        // Checks the list of the tab currently shown.
        isShowEmpty(currentPos == 1 ? staffPrivilegeList : storeMPrivilegeList);
    }


    @Override
    public void initView() {
        super.initView();
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");
        setTitle("授权管理");
        // The order of these tabs fixes the positions 0 and 1 that changePage and the tracking
        // labels rely on.
        tabLayout.addTab(tabLayout.newTab().setText("店长"));
        tabLayout.addTab(tabLayout.newTab().setText("收银员"));
        tabLayout.addOnTabSelectedListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts on storeMPrivilegeList to match currentPos, which defaults to 0 before any tab
        // event arrives.
        mAdapter = new AccessAuthorizationAdapter(mActivity, qrCode.storeName, storeMPrivilegeList, new AccessAuthorizationAdapter.OnAuthorizationChangeListener() {
            @Override
            public void onItemCheckedChanged(PrivilegeList.StaffInfo item, CompoundButton buttonView, boolean isChecked, int position) {
                changeCheck(item, buttonView, isChecked);
                // position is reported 1-based, so the first row is sent as "1".
                SensorsEventTracker.getInstance().trackModButtonState(SensorsEventTracker.authManagePage,item.userName+"按钮",
                        currentPos==0?"店长模块":"收银员模块",isChecked?"打开":"关闭",String.valueOf(position+1));

            }
        });
        recyclerView.setAdapter(mAdapter);
        SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.authManagePage,"");
    }

    /**
     * Shows the empty view only when the list has no elements; any element hides it.
     */
    public void isShowEmpty(List<PrivilegeList.StaffInfo>  list){
        if(list.size()<=0){
            mLlEmptyView.setVisibility(View.VISIBLE);
        }else{
            mLlEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReqFailure(int requestCode, HttpException e, String msg) {
        super.onReqFailure(requestCode, e, msg);
        // The switch has already moved but havePrivilege was not changed, so a redraw puts the
        // switch back to the stored state.
        if (requestCode == 107) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean b) {
        super.onReqSuccess(requestCode, b);
        if (requestCode == 106) {
            handlTerminal(b);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 107) {
            if (b.reqSuccess()) {
                // This is a toggle, not a set: "00" becomes "01", and any other value, including
                // null, becomes "00".
                if (currentItem != null)
                    currentItem.havePrivilege = "00".equals(currentItem.havePrivilege) ? "01" : "00";
            } else {
                // The server refused, so the adapter is redrawn from the unchanged data to undo
                // the switch.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position drives both the list shown and the module label sent with switch
        // events.
        currentPos = tab.getPosition();
        changePage();
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void setData() {
        super.setData();
        JSONObject json = new JSONObject();
        try {
            json.put("id", qrCode.id);
            ListenModeManager.getInstance().fillCommonParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(106, json);
    }
}
