/*
 * Shows a store's devices in three tabs (payment codes, cloud speakers, other devices) and lets
 * some users add devices or switch store. reFreshData starts a request chain: request 119 then 121
 * for chain stores in listen mode, otherwise request 62 or a direct load. Each chain ends in
 * freshData, which sends request 18, and onReqSuccess splits that reply into lists for the tabs.
 * The shared store bean cs and the selected branch pick what is loaded. Event-bus subscribers
 * either set mRefresh, so onResume reloads, or reload at once.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.DeviceCodeLists;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.ChainBoxBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.adapter.DevicesAdapter;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.VersionUtils;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import api.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import enums.ServiceType;

import account.ListenModeManager;

/**
 * 设备管理
 */
@ContentView(R.layout.frg_myreceipt_code)
public class MyReceiptCodeFrg extends SingleFrg implements TabLayout.OnTabSelectedListener {

    /**
     * Branch whose mno is added to the device request; null until request 119 or a
     * SELECT_CHAIN_STORE event sets it, and then freshData leaves out "mno".
     */
    UserInfo.BranchBox mCurrentSelectBranchBox;
    UserInfo mUser;
    /**
     * Store whose devices are shown; reFreshData replaces it, and requests 62/121 or initOldData
     * fill its id and name before freshData reads them.
     */
    StoreSelectBean cs;

    @ViewInject(R.id.elv_receiptcode)
    ExpandableListView elvCode;

    private MyExpandableAdapter exAdapter;

    @ViewInject(R.id.v_grouptt)
    View vGroupTt;
    ImageView ivGroupIc;
    TextView tvGroupName;

    @ViewInject(R.id.recycle_view)
    RecyclerView mRecycleView;
    @ViewInject(R.id.tv_top_count)
    TextView mTvTopCount;
    @ViewInject(R.id.tabLayout)
    TabLayout mTabLayout;
    @ViewInject(R.id.tv_tips)
    TextView mTvTips;
    @ViewInject(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    private DevicesAdapter devicesAdapter;
    /**
     * Payment-code list for tab 0. When cashier codes exist it ends with one placeholder item of
     * type 1, which the tab counts leave out.
     */
    private List<QrCodeRequest> data1 = new ArrayList<>();
    private List<QrCodeRequest> data2 = new ArrayList<>();
    private List<QrCodeRequest> data3 = new ArrayList<>();
    /**
     * Cashier payment codes. They are not shown directly but are spliced into data1 when the
     * staff-code entry is used.
     */
    private List<QrCodeRequest> data4 = new ArrayList<>();
    ArrayList<String> groupTitle;

    private TextView mTvThingsRenew;

    //总店｜门店列表总数
    private int mStoreListCount = -1;

    @Override
    public void initView() {
        super.initView();
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.collectDevicePage, "");
        initEventBus();
        mUser = Applict.inst().getUserInfo();
        // Clears the app-wide selected branch mno on entry; it is set again only when a chain
        // branch is chosen.
        Applict.inst().deviceSelectMno = "";

        if ("1".equals(mUser.roleId)) {
            mActivity.tvBarR.setText("添加");
            mActivity.tvBarR.setTextColor(getColor(R.color.c_333333));
        }
        // Role "3" only sees the tips text; role "1" alone gets the "添加" action, which onClick
        // checks again.
        if ("3".equals(mUser.roleId)) {
            mTvTips.setVisibility(View.VISIBLE);
        }
        ivGroupIc = vGroupTt.findViewById(R.id.iv_logo);
        tvGroupName = vGroupTt.findViewById(R.id.tv_group_name);
        mTvThingsRenew = (TextView) getView(R.id.tv_things_renew);

        //去掉ExpandableListView默认图标
        elvCode.setGroupIndicator(null);

        // Tab order matters: positions 0, 1 and 2 are matched to data1, data2 and data3 in
        // onReqSuccess and onTabSelected.
        mTabLayout.addTab(mTabLayout.newTab().setText("收款码"));
        mTabLayout.addTab(mTabLayout.newTab().setText("云音箱"));
        mTabLayout.addTab(mTabLayout.newTab().setText("其他"));

        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The local variable and the field point to the same adapter, so the lambda below and
        // later setDevices calls update one list.
        DevicesAdapter devicesAdapter = new DevicesAdapter(new ArrayList<>(), getContext());
        this.devicesAdapter = devicesAdapter;
        mRecycleView.setAdapter(devicesAdapter);
        mTabLayout.addOnTabSelectedListener(this);

        // Replaces the trailing placeholder with the cashier codes, e.g. 3 codes plus placeholder
        // become 3 + 2 cashier codes = 5. Its precondition is that data1 still ends with the
        // placeholder.
        devicesAdapter.setStaffCodeListener(() -> {
            data1.remove(data1.size() - 1);
            data1.addAll(data4);
            mTvTopCount.setText("共有收款码设备" + data1.size() + "个");
            devicesAdapter.notifyDataSetChanged();
        });

        final CashierRefreshHeader header = new CashierRefreshHeader(mActivity);
        header.setPrimaryColors(Color.parseColor("#FFFFFF"));
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh only resends the device request; the refresh indicator is closed when
        // request 18 returns, whether it succeeds or fails.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> freshData());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.tv_bar_right == v.getId()) {
            if ("1".equals(mUser.roleId)) {
                addDevices();
            }
        } else if (R.id.tv_bar_center == v.getId()) {
            // The store list opens for role "1" only with no own storeId and at least one store
            // from request 62. Otherwise it opens only in listen mode.
            if ("1".equals(mUser.roleId) && TextUtils.isEmpty(mUser.storeId) && mStoreListCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("storeBean", cs);
                FrgActivity.start(getContext(), StoreListFrg.class.getName(), bundle);
            } else if (ListenModeManager.getInstance().isListenMode()) {
                if (ListenModeManager.getInstance().isChainStore()) {
                    /*** 监听模式-连锁门店 ***/
                    Bundle mBundle = new Bundle();
                    UserInfo.BranchBox branchBox = new UserInfo.BranchBox();
                    branchBox.mno = Applict.inst().getUserInfo().blindMnoOfToken;
                    branchBox.merName = Applict.inst().getUserInfo().blindMnoOfTokenMerName;
                    // In listen-chain mode the picker gets both the current branch and store, and
                    // its choice returns as a SELECT_STORE event with frm PAGE_TYPE_SELECT_ZMD.
                    mBundle.putSerializable("leftData", mCurrentSelectBranchBox);
                    mBundle.putSerializable("rightData", cs);
                    mBundle.putInt("fragment_extra", LSStoreListFrg.PAGE_TYPE_SELECT_ZMD);
                    FrgActivity.start(getContext(), LSStoreListFrg.class.getName(), mBundle);
                } else {
                    /*** 监听模式  ***/
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("storeBean", cs);
                    FrgActivity.start(getContext(), StoreListFrg.class.getName(), bundle);
                }
            }
        } else if (v.getId() == R.id.tv_device_shop) {
            // 设备商城
            FrgActivity.start(mActivity, WebFrg.class.getName(),
                    "", SingleFrg.setBundle(ApiConfig.UrlConstants.DEVICE_SHOP_URL), true);
            SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.collectDevicePage, "设备商城按钮");
        } else if (v.getId() == R.id.tv_things_renew) {
            SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.collectDevicePage, "物联网卡续费按钮");
            //物联网卡续费
            FrgActivity.start(mActivity, WebFrg.class.getName(),
                    "", SingleFrg.setBundle(ApiConfig.UrlConstants.THINGS_RENEW_URL), true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * With stores known, the user first picks a store; getStoreDev then opens the scanner for a
     * frm of 2. Otherwise the scanner opens at once with cs.
     */
    private void addDevices() {
        if (mStoreListCount > 0) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("fragment_extra", 2);
            mBundle.putSerializable("storeBean", cs);
            FrgActivity.start(mActivity, StoreListFrg.class.getName(), mBundle);
        } else {
            Intent intent = new Intent(mActivity, CaptureActivity.class);
            intent.putExtra("frm", 1);
            intent.putExtra("store", cs);
            startActivity(intent);
        }
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean res) {
        super.onReqSuccess(reqId, res);
        // Request 62 result: its size sets mStoreListCount. If it fails, this method sends no
        // device request.
        if (62 == reqId && res.reqSuccess()) {
            List<StoreSelectBean> ls;
            ls = (List<StoreSelectBean>) res.data;
            mStoreListCount = ls.size();
            // Only users without a fixed storeId, who are role "1" or in listen mode and got
            // stores back, get the dropdown arrow with the first store preselected. All others
            // keep the merchant name.
            if (TextUtils.isEmpty(mUser.storeId)
                    && ("1".equals(mUser.roleId) || ListenModeManager.getInstance().isListenMode())
                    && mStoreListCount > 0) {

                mActivity.tvBarC.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_arow, 0);

                StoreSelectBean sections = ls.get(0);

                setTitle(sections.storeName);

                cs.storeId = sections.storeId;
                cs.storeName = sections.storeName;
            } else {
                cs.storeName = mUser.merchantName;
                setTitle(cs.storeName);
            }
            freshData();

        } else if (18 == reqId) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
            if (res.reqSuccess()) {
                try {
                    DeviceCodeLists lists = (DeviceCodeLists) res.data;
                    data1 = lists.payCodeList != null ? lists.payCodeList : new ArrayList<>();
                    data2 = lists.cloudList != null ? lists.cloudList : new ArrayList<>();
                    data3 = lists.deviceList != null ? lists.deviceList : new ArrayList<>();
                    data4 = lists.cashierCodeList != null ? lists.cashierCodeList : new ArrayList<>();
                    // 有收银员收款码时，在收款码列表末尾追加一项入口
                    if (data4.size() > 0) {
                        QrCodeRequest staffCodeItem = new QrCodeRequest();
                        staffCodeItem.type = 1;
                        data1.add(staffCodeItem);
                    }
                    // Only the current tab's list goes to the adapter; the other lists wait in the
                    // fields until onTabSelected.
                    int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                    List<QrCodeRequest> list = new ArrayList<>();
                    switch (selectedTabPosition) {
                        case 0:
                            list = data1;
                            int count1 = list.size();
                            if (count1 > 0) {
                                if (data1.get(count1 - 1).type == 1) {
                                    count1--;
                                }
                            }
                            mTvTopCount.setText("共有收款码设备" + count1 + "个");
                            break;
                        case 1:
                            list = data2;
                            mTvTopCount.setText("共有云音箱设备" + data2.size() + "个");
                            break;
                        case 2:
                            list = data3;
                            mTvTopCount.setText("共有其他设备" + data3.size() + "个");
                            break;
                    }
                    getView(R.id.ll_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    devicesAdapter.setDevices(list, selectedTabPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                elvCode.setEmptyView(getView(R.id.ll_empty));
            }


        } else if (105 == reqId) {
            // A non-null errorType means the renewal check failed, so its message is shown and the
            // button keeps its current visibility.
            String errorCode = res.errorType;
            if (errorCode != null) {
                //请求异常
                String message = res.message;
                ToastUtils.showCenterToast(message);
            } else {
                //请求成功,根据结果设置按钮显示

                String str = (String) res.data;

                // The renew button shows only when the returned code equals ServiceType.RENEWAL's
                // code.
                boolean isDisplay = ServiceType.RENEWAL.getCode().equals(str);

                mTvThingsRenew.setVisibility(isDisplay ? View.VISIBLE : View.GONE);

            }

        } else if (119 == reqId) {
            //连锁门店列表
            ChainBoxBean byReq = (ChainBoxBean) res.data;

            // Empty on failure, so the non-listen branch below then does nothing and no device
            // load follows.
            List<UserInfo.BranchBox> chainBoxList = res.reqSuccess() && byReq != null ? byReq.chainBoxList : null;

            // In listen-chain mode the branch comes from ListenModeManager rather than the
            // returned list, and the shared mno follows it before stores are fetched.
            if (ListenModeManager.getInstance().isChainStore() && ListenModeManager.getInstance().isListenMode()) {
                UserInfo.BranchBox branchBox = new UserInfo.BranchBox();
                branchBox.mno = ListenModeManager.getInstance().getMno();
                branchBox.merName = ListenModeManager.getInstance().getMerName();

                mCurrentSelectBranchBox = branchBox;
                Applict.inst().deviceSelectMno = mCurrentSelectBranchBox.mno;

                getStoreListNew(mCurrentSelectBranchBox.mno);
            } else {
                if (chainBoxList != null && chainBoxList.size() > 0) {
                    mCurrentSelectBranchBox = chainBoxList.get(0);
                    Applict.inst().deviceSelectMno = mCurrentSelectBranchBox.mno;
                    getStoreListNew(mCurrentSelectBranchBox.mno);
                }
            }
        } else if (121 == reqId && res.reqSuccess() && res.data != null
                && !((List<StoreSelectBean>) res.data).isEmpty()) {
            mActivity.tvBarC.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_arow, 0);

            StoreSelectBean sections = ((List<StoreSelectBean>) res.data).get(0);

            setTitle(sections.storeName);
            cs.storeId = sections.storeId;
            cs.storeName = sections.storeName;
            freshData();
        }
    }

    @Override
    public void onReqFailure(int reqId, HttpException err, String msg) {
        super.onReqFailure(reqId, err, msg);
        // On a failed device request the refresh indicator must still be closed, or the header
        // keeps spinning.
        if (18 == reqId) {
            elvCode.setEmptyView(getView(R.id.ll_empty));
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }

        } else if (105 == reqId) {
            //查询物联网卡续费服务出现异常
            mTvThingsRenew.setVisibility(View.GONE);
        }
    }


    /**
     * Sends request 18 with the current cs and branch and sets the title. The reply is handled in
     * onReqSuccess, so cs.storeId must be set first.
     */
    void freshData() {
        //加载的门店ID为总店时，显示MerchantName
        if ("HEAD_STORE".equals(cs.storeId)) {
            setTitle(mUser.merchantName);
        } else {
            setTitle(cs.storeName);
        }
        JSONObject jOb = new JSONObject();
        try {
            jOb.put("storeId", cs.storeId);
            jOb.put("platform", "Android");
            if (mCurrentSelectBranchBox != null)
                jOb.put("mno", mCurrentSelectBranchBox.mno);
            jOb.put("version", VersionUtils.getVersionName(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(18, jOb);
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // The floating group header's tag holds "group,expanded", e.g. "2,1" means group 2 is
        // open, so a click collapses it and "2,0" expands it.
        vGroupTt.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    String[] s = tag.split(",");
                    if ("1".equals(s[1])) {
                        elvCode.collapseGroup(Integer.parseInt(s[0]));
                    } else {
                        elvCode.expandGroup(Integer.parseInt(s[0]));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        elvCode.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(0);

                // 第一个可见项的底部已接近顶部时，改用下一项
                if (firstVisibleItemView != null && firstVisibleItemView.getBottom() < 38) {
                    firstVisibleItem++;
                }

                //取出对应groupView的position
                final int groupPosition = ExpandableListView.getPackedPositionGroup(
                        elvCode.getExpandableListPosition(firstVisibleItem));

                if (groupPosition < 0) // 不合法则直接返回
                {
                    return;
                }

                // Posting runs the header update after the list has finished this layout pass, so
                // isGroupExpanded reads the current state.
                elvCode.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean groupExpanded = elvCode.isGroupExpanded(groupPosition);
                        if (groupExpanded) {
                            vGroupTt.setTag(groupPosition + ",1");
                            ivGroupIc.setBackgroundResource(R.drawable.ic_blue_buttom);
                        } else {
                            vGroupTt.setTag(groupPosition + ",0");
                            ivGroupIc.setBackgroundResource(R.drawable.ic_blue_right);
                        }

                        tvGroupName.setText(groupTitle.get(groupPosition));
                    }
                });
            }
        });
        elvCode.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @SensorsDataInstrumented
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(expandableListView, view, i, i1);
                return true;
            }
        });

        setOnClickListeners(getView(R.id.tv_device_shop), mTvThingsRenew);
    }


    @Override
    public void setData() {
        super.setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only once per flag; the flag is set by bind, store and chain-store events while
        // another screen is in front.
        if (mRefresh) {
            freshData();
            mRefresh = false;
        }
        // The renewal check runs on every resume, so the button follows the latest service state.
        checkThingsIsShowBtn();
    }

    boolean mRefresh;

    @Subscriber(tag = "BINDCODE_SUECCES")
    private void refresh(int status_id) {
        mRefresh = true;
    }

    @Subscriber(tag = "SELECT_STORE")
    private void getStoreDev(StoreSelectBean storeSelectBean) {
        LogUtils.logError("==========" + storeSelectBean.frm + "----------");
        // frm 0 or the branch-picker type changes the shown store and reloads on resume. frm 2 or
        // the add-devices type opens the scanner for the picked store instead.
        switch (storeSelectBean.frm) {
            case 0:
            case LSStoreListFrg.PAGE_TYPE_SELECT_ZMD:
                cs = storeSelectBean;
                mRefresh = true;
                break;
            case 2:
            case LSStoreListFrg.PAGE_TYPE_SELECT_ADD_DEVICES:
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                intent.putExtra("frm", 1);
                intent.putExtra("store", storeSelectBean);
                startActivity(intent);
                break;
        }
    }

    @Subscriber(tag = "SELECT_CHAIN_STORE")
    private void getStoreDev(UserInfo.BranchBox branchBox) {
        // A new branch is stored for the next device request and as the app-wide selection, but cs
        // keeps its old store until another event or request changes it.
        mCurrentSelectBranchBox = branchBox;
        Applict.inst().deviceSelectMno = branchBox.mno;
        mRefresh = true;
        LogUtils.logErrorTag("=======Devices:", mCurrentSelectBranchBox.mno);
    }


    private void getChainStoreList() {
        post(119, new JSONObject());
    }

    /**
     * Asks for the stores of one chain branch; the reply arrives as request 121.
     */
    private void getStoreListNew(String chainMno) {
        JSONObject jOb = new JSONObject();
        try {
            jOb.put("mno", chainMno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(121, jOb.toString());
    }

    private void checkThingsIsShowBtn() {
        post(105, new JSONObject());
    }

    @Subscriber(tag = "FIX_SETTING")
    private void getStoreDev(QrCodeRequest qrCodeRequest) {
        // Unlike the other subscribers, this event reloads at once instead of waiting for
        // onResume.
        freshData();
    }

    private void setDevicesCount(int type) {
        String number = String.valueOf(data1.size() + data2.size() + data3.size());

        String mTotalDevice = getString(R.string.str_total_device_count, number);

        SpannableString spannableString = new SpannableString(mTotalDevice);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Color.parseColor("#ED7F39"));

        spannableString.setSpan(foregroundColorSpan, 7, number.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, number.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTopCount.setText(spannableString);
    }


    @SensorsDataInstrumented
    @Override

    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        // Hides the empty view first, then shows it only when the chosen tab's list is empty.
        LinearLayout emptyView = (LinearLayout) getView(R.id.ll_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (position) {
            case 0:
                if (data1.isEmpty()) emptyView.setVisibility(View.VISIBLE);
                devicesAdapter.setDevices(data1, position);


                // Same count rule as in onReqSuccess: a trailing placeholder of type 1 is not a
                // device, so it is left out.
                int count1 = data1.size();
                if (count1 > 0) {
                    if (data1.get(count1 - 1).type == 1) {
                        count1--;
                    }
                }
                mTvTopCount.setText("共有收款码设备" + count1 + "个");
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.collectDevicePage, "收款码模块");
                break;
            case 1:
                if (data2 == null || data2.isEmpty()) emptyView.setVisibility(View.VISIBLE);
                devicesAdapter.setDevices(data2, position);
                mTvTopCount.setText("共有云音箱设备" + data2.size() + "个");
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.collectDevicePage, "云音箱模块");
                break;
            case 2:
                if (data3.isEmpty()) emptyView.setVisibility(View.VISIBLE);
                devicesAdapter.setDevices(data3, position);
                mTvTopCount.setText("共有其他设备" + data3.size() + "个");
                SensorsEventTracker.getInstance().trackModClick(SensorsEventTracker.collectDevicePage, "其他模块");
                break;

        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }


    @Override
    public void onTabUnselected(TabLayout.Tab p0) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab p0) {

    }

    @Override
    public void reFreshData() {
        super.reFreshData();
        LogUtils.logError("=================================");
        elvCode.post(new Runnable() {
            @Override
            public void run() {
                // Each full refresh starts from an empty store bean, and the chosen path below
                // fills it again before any device request.
                cs = new StoreSelectBean();
                if (ListenModeManager.getInstance().isListenMode()) {
                    /*** 监听模式-判断是否为连锁门店 ***/
                    if (ListenModeManager.getInstance().isChainStore()) {
                        /*** 监听模式-连锁门店 ***/
                        getChainStoreList();
                    } else {
                        /*** 监听模式-普通门店 ***/
                        initOldData();
                    }
                } else {
                    initOldData();
                }
            }
        });
    }

    /**
     * Without a fixed storeId the merchant's mno stands in as the store id. Role "1" and listen
     * mode first fetch the store list (request 62), and other users load those devices at once.
     */
    private void initOldData() {
        if (TextUtils.isEmpty(mUser.storeId)) {//进入就先获取总店门店列表
            cs.storeId = mUser.mno;
            cs.storeName = mUser.merchantName;
            if ("1".equals(mUser.roleId) || ListenModeManager.getInstance().isListenMode())
                post(62, "{}");
            else//员工直接读总店码
                freshData();
        } else {
            // A user tied to one store always loads that store, and the store list is not fetched.
            cs.storeId = mUser.storeId;
            cs.storeName = mUser.storeName;
            freshData();
        }
    }
}
