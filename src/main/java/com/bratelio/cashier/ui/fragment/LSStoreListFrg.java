/*
 * Lets the user pick a branch or a store, in a mode chosen by the "fragment_extra" argument. In
 * branch mode it shows the user's branches, with a "全部分店" entry first, in one list, and posts the
 * pick as "SELECT_HOME_CHAIN_STORE". In the two store modes request 119 loads branches into the
 * left list. A clicked or default branch then triggers request 121 for its stores in the right
 * list. Picking a store posts both the branch and the store events and closes the activity, and
 * onReqSuccess routes the replies by request id.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ChainBoxBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.adapter.StoreFdAdapter;
import com.bratelio.cashier.ui.adapter.StoreLeftAdapter;
import com.bratelio.cashier.ui.adapter.StoreRightAdapter;

import java.util.ArrayList;
import java.util.List;

import listener.ItemEventListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_ls_stroe_list)
public class LSStoreListFrg extends SingleFrg {

    @ViewInject(R.id.rv_store)
    RecyclerView rvStore;//分店门店列表
    @ViewInject(R.id.ll_container)
    LinearLayout mLlContainer;
    @ViewInject(R.id.tv_top)
    TextView mTvTop;
    @ViewInject(R.id.rv_store_left)
    RecyclerView rvStoreLeft;
    @ViewInject(R.id.rv_store_right)
    RecyclerView rvStoreRight;

    UserInfo mUser;
    /**
     * Taken from the arguments; it decides the layout, whether "全部门店" is added, and is stamped
     * into the chosen store's frm.
     */
    int type;
    public static final String ALL_STORE = "ALL_STORE";
    public static final int PAGE_TYPE_SELECT_FD = 10001;
    public static final int PAGE_TYPE_SELECT_ZMD = 20001;
    public static final int PAGE_TYPE_SELECT_ADD_DEVICES = 30001;


    @Override
    public void initView() {
        super.initView();
        mUser = Applict.inst().getUserInfo();
        rvStore.setLayoutManager(new LinearLayoutManager(mActivity));
        rvStoreRight.setLayoutManager(new LinearLayoutManager(mActivity));
        rvStoreLeft.setLayoutManager(new LinearLayoutManager(mActivity));
        Bundle extras = getArguments();
        if (extras != null) {
            type = extras.getInt("fragment_extra");
            if (type == PAGE_TYPE_SELECT_FD) {
                setTitle("选择分店");
                // sel is the branch chosen earlier and is handed to the adapter along with the
                // list.
                UserInfo.BranchBox sel = (UserInfo.BranchBox) extras.getSerializable("pageData");
                // dds is a copy of the user's list. The "全部分店" entry with mno ALL_STORE is
                // inserted into that copy, which the adapter then receives.
                List<UserInfo.BranchBox> dds = new ArrayList<>(mUser.branchBoxes);
                UserInfo.BranchBox all = new UserInfo.BranchBox();
                all.mno = ALL_STORE;
                all.merName = "全部分店";
                dds.add(0, all);
                StoreFdAdapter adapter = new StoreFdAdapter(mActivity, sel, dds,
                        (ItemEventListener<Integer, UserInfo.BranchBox>) (position, bean) -> {
                    postEvent(bean, "SELECT_HOME_CHAIN_STORE");
                    getActivity().finish();
                    return false;
                });
                rvStore.setLayoutManager(new LinearLayoutManager(mActivity));
                rvStore.setAdapter(adapter);
                mLlContainer.setVisibility(View.GONE);
            } else if (type == PAGE_TYPE_SELECT_ZMD || type == PAGE_TYPE_SELECT_ADD_DEVICES) {
                setTitle("选择门店");
                // The earlier branch and store choices; leftData may be null, and onReqSuccess
                // then falls back to the first branch returned.
                leftData = (UserInfo.BranchBox) extras.getSerializable("leftData");
                rightData = (StoreSelectBean) extras.getSerializable("rightData");
                mLlContainer.setVisibility(View.VISIBLE);
                rvStore.setVisibility(View.GONE);
                getStoreList();
            }
        }
    }

    private UserInfo.BranchBox leftData;
    private StoreSelectBean rightData;

    private void getStoreList() {
        // Request 119 with an empty body; its reply builds the left list in onReqSuccess.
        post(119, "");
    }

    private void getStoreListNew(String mno) {
        JSONObject json = new JSONObject();
        // If put fails, the error is logged and request 121 is still sent with whatever the object
        // holds.
        try {
            json.put("mno", mno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(121, json.toString());
    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean res) {
        super.onReqSuccess(reqId, res);
        if (res.reqSuccess()) {
            if (reqId == 119) {//分店列表
                ChainBoxBean bean = (ChainBoxBean) res.data;
                List<UserInfo.BranchBox> list = bean.chainBoxList;
                StoreLeftAdapter adapter = new StoreLeftAdapter(mActivity, leftData, list,
                        (ItemEventListener<Integer, UserInfo.BranchBox>) (position, bean1) -> {
                    // The clicked branch becomes leftData before the fetch, so the later 121 reply
                    // uses it for the "全部门店" mno and the SELECT_CHAIN_STORE event.
                    leftData = bean1;
                    getStoreListNew(bean1.mno);
                    return false;
                });
                rvStoreLeft.setAdapter(adapter);
                // Defaults to the first branch only when none was passed in; with an empty or null
                // list leftData stays null and no store request is sent.
                if (leftData == null && list != null && list.size() > 0) {
                    leftData = list.get(0);
                }
                if (leftData != null) {
                    getStoreListNew(leftData.mno);
                }
            } else if (reqId == 121) {//门店列表
                // The store list is built only when the reply carries no errorType.
                if (TextUtils.isEmpty(res.errorType)) {
                    List<StoreSelectBean> data = (List<StoreSelectBean>) res.data;
                    // In add-devices mode no "全部门店" entry is added; in the other mode it is
                    // inserted at index 0 of the reply list, with an empty storeId and the current
                    // branch's mno.
                    if (type != PAGE_TYPE_SELECT_ADD_DEVICES) {
                        StoreSelectBean bean = new StoreSelectBean();
                        bean.storeId = "";
                        bean.mno = leftData.mno;
                        bean.storeName = "全部门店";
                        data.add(0, bean);
                    }
                    StoreRightAdapter adapter = new StoreRightAdapter(mActivity, rightData, data,
                            (ItemEventListener<Integer, StoreSelectBean>) (position, bean) -> {
                        // Records the page mode on the picked store so the receiver of
                        // "SELECT_STORE" can tell which mode it came from.
                        bean.frm = type;
                        postEvent(leftData, "SELECT_CHAIN_STORE");
                        postEvent(bean, "SELECT_STORE");
                        getActivity().finish();
                        return false;
                    });
                    rvStoreRight.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void reFreshData() {
        super.reFreshData();
    }
}
