/*
 * Lists the devices of one store QR code, each with a voice-broadcast switch, split by tab into
 * card devices, electronic collection codes and, when present, third-party devices. setData posts
 * request 60 with the QR code's id. handlTerminal stores the three lists from the reply and builds
 * the adapter on the first reply, while later replies only refresh the view. changePage gives the
 * adapter whichever list matches currentPos, which the tab listener updates. Toggling a device
 * switch updates that item and posts request 61 with its uuid and new state, and a failed request
 * 60 is sent again.
 */
package com.bratelio.cashier.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.ShopInfo;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.utils.SensorsEventTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 云喇叭设置
 */
@ContentView(R.layout.frg_cloudbrst_setting)
public class CloudBrstSettingsFrg extends SingleFrg {

    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.rv_device)
    RecyclerView recyclerView;
    @ViewInject(R.id.ll_empty)
    LinearLayout mLlEmptyView;

    /**
     * Created once, on the first successful reply to request 60; null until then.
     */
    VoiceSwitchAdapter mDevicAdapter;
    /**
     * Index of the selected tab: 0 is card devices, 1 is electronic codes and 2 is third party.
     */
    int currentPos;

    /**
     * Filled from reply 60. Any of these lists may be null, which changePage shows as an empty
     * list.
     */
    public List<ShopInfo> deccaList;
    public List<ShopInfo> editionList;
    public List<ShopInfo> thirdList;
    QrCodeRequest qrCode;

    private String mod_name = "顶部tab";

    @Override
    public void onPause() {
        super.onPause();
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.broadcastSettingPage, length_time
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.broadcastSettingPage, "设备详情页");
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("播报设置");
        // The QR code passed in the arguments. setData and the adapter read its id and storeName,
        // so it must be present.
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");
        tabLayout.addTab(tabLayout.newTab().setText("台卡设备"));
        // Only two tabs are created here; handlTerminal adds the third when the reply has
        // third-party devices.
        tabLayout.addTab(tabLayout.newTab().setText("电子收款码"));
    }

    @Override
    public void setEvents() {
        super.setEvents();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentPos must be set before changePage, which reads it.
                currentPos = tab.getPosition();
                changePage();
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.broadcastSettingPage, mod_name, getButtonName(currentPos));
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Maps a tab index to its label for tracking; any other index gives an empty string.
     */
    private String getButtonName(int pos) {
        String buttonName = "";
        switch (pos) {
            case 0:
                buttonName = "台卡设备";
                break;
            case 1:
                buttonName = "电子收款码";
                break;
            case 2:
                buttonName = "第三方";
                break;
        }
        return buttonName;
    }

    private void changePage() {
        List<ShopInfo> list = null;
        switch (currentPos) {
            case 0:
                list = deccaList;
                break;
            case 1:
                list = editionList;
                break;
            case 2:
                list = thirdList;
                break;
        }
        // A missing list is treated as empty so that the empty view appears, for example a null
        // thirdList on tab 2.
        if (list == null) {
            list = new ArrayList<ShopInfo>();
        }
        if (list.size() == 0) {
            mLlEmptyView.setVisibility(View.VISIBLE);
        } else {
            mLlEmptyView.setVisibility(View.GONE);
        }
        // Before the adapter exists, only the empty view is updated.
        if (mDevicAdapter != null) {
            mDevicAdapter.setItems(list);
        }
    }

    @Override
    public void onReqSuccess(int evt, ResponseBean data) {
        super.onReqSuccess(evt, data);
        if (evt == 60) {
            handlTerminal(data);
        }
    }

    @Override
    public void onReqFailure(int evt, HttpException ex, String msg) {
        super.onReqFailure(evt, ex, msg);
        // A failed request 60 is sent again through setData.
        if (60 == evt) {
            //获取播报失败 重新刷新
            setData();
        }
    }

    @Override
    public void setData() {
        super.setData();
        // The body of request 60 is only the QR code's id.
        post(60, qrCode.id);
    }

    /**
     * 收银设备
     */
    private void handlTerminal(ResponseBean data) {
        if (data.reqSuccess()) {
            final ShopInfo terminalData = (ShopInfo) data.data;
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            deccaList = terminalData.deccaList;
            editionList = terminalData.editionList;
            thirdList=terminalData.thirdList;
            // The tab-count check stops a repeated reply from adding a second third-party tab.
            if(thirdList!=null&&!thirdList.isEmpty()&&tabLayout.getTabCount()<3){
                tabLayout.addTab(tabLayout.newTab().setText("第三方"));
            }
            if (terminalData.microMall != null) {
                if (editionList == null) {
                    editionList = new ArrayList<>();
                }
                // microMall is placed first in the electronic-code list, and the list is created
                // if the reply had none.
                editionList.add(0, terminalData.microMall);
            }

            // Later replies reuse the adapter and only swap in the current tab's list.
            if (mDevicAdapter != null) {
                changePage();
                return;
            }
            // The adapter starts with the card-device list (tab 0), and the listener handles each
            // switch toggle.
            mDevicAdapter = new VoiceSwitchAdapter(mActivity, qrCode.storeName, deccaList, (view, isChecked) -> {
                ShopInfo data1 = (ShopInfo) view.getTag();
                // Position of the item within the shown list, reported 1-based.
                int point = mDevicAdapter.items.indexOf(data1);
                SensorsEventTracker.getInstance().trackModButtonStateClick(SensorsEventTracker.broadcastSettingPage, getButtonName(currentPos), "上报开关按钮对应文本", data1.serialNo, String.valueOf(point + 1), isChecked ? "打开" : "关闭");
                // voiceSwitch 1 means on and 2 means off; the item is updated before the request
                // is sent.
                data1.voiceSwitch = isChecked ? 1 : 2;
                JSONObject json = new JSONObject();
                try {
                    json.put("uuid", data1.uuid);
                    json.put("voiceSwitch", data1.voiceSwitch);//设备
                    // The loading indicator is shown only when the host is a BaseActivity.
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).showLoading();
                    }
                    post(61, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            recyclerView.setAdapter(mDevicAdapter);
            // Shows the selected tab's list and empty view; a tab picked before this first reply
            // gets its own list.
            changePage();
        }
    }
}
