/*
 * Store picker. initView reads the mode (frm) and an optional preselected store from the
 * arguments, then sets the title, the top text and the help icon. reFreshData sends request 62
 * with the selected device mno, and onReqSuccess fills the RecyclerView with the returned stores.
 * Picking a store stamps frm on it, posts it as a "SELECT_STORE" event and finishes the activity,
 * so the caller gets the choice through that event.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.adapter.StoreAdapter;
import com.bratelio.cashier.utils.DlgUtils;

import java.io.Serializable;
import java.util.List;

import listener.ItemEventListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 门店列表
 */
@ContentView(R.layout.frg_stroe_list)
public class StoreListFrg extends SingleFrg {

    @ViewInject(R.id.tv_top)
    TextView mTvTop;
    UserInfo mUser;
    @ViewInject(R.id.rv_store)
    RecyclerView rvStore;
    /**
     * Passed to StoreAdapter as the current selection. It stays null when no "storeBean" argument
     * is given.
     */
    private StoreSelectBean store;//被选中的门店

    @Override
    public void initView() {
        super.initView();
        mUser = Applict.inst().getUserInfo();
        Bundle arg = getArguments();
        if (arg != null) {
            // An absent key reads as 0, which is the mode that adds the all-stores row in
            // onReqSuccess.
            frm = arg.getInt(BUNDLE_KEY_FRAGMENT_EXTRA);
            Serializable ser = arg.getSerializable("storeBean");
            // A preselected store sets the select title and hides the top text. The frm branches
            // below can then override this; for example, frm 1 switches to "更改门店" and shows the
            // top text again.
            if (ser != null) {
                store = (StoreSelectBean) ser;
                setTitle("选择门店");
                mTvTop.setVisibility(View.GONE);
            }
            if (frm == 2) {
                setTitle("选择门店");
                mTvTop.setVisibility(View.GONE);
            } else if (1 == frm) {
                // && binds tighter than ||, so role "4" always gets the help icon, and role "1"
                // gets it only when storeId is empty. Example: roleId "1" with storeId "S1" gets
                // no icon; roleId "4" with "S1" gets the icon.
                if (TextUtils.isEmpty(mUser.storeId) && "1".equals(mUser.roleId) || "4".equals(mUser.roleId)) {
                    mActivity.tvBarR.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        0, R.drawable.ic_right_help, 0);
                }
                setTitle("更改门店");
                mTvTop.setVisibility(View.VISIBLE);
            } else if (frm == 3) {
                setTitle("选择门店");
                mTvTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        // The help dialog opens only in mode 1, the same mode that sets up the help icon.
        if (id == R.id.tv_bar_right && 1 == frm) {
            DlgUtils.showInfoConfirmDialog(getActivity(), null, "1.更换后该设备之前的交易不会在新门店显示\n" +
                    "2.更换后设备需要重新操作授权员工\n" +
                    "3.云喇叭更换门店后需重新操作播报管理");
        }
    }

    /**
     * Modes: 0 adds an all-stores row, 1 is change-store with help, 2 and 3 are plain selection.
     */
    int frm;

    @Override
    public void onReqSuccess(int method, ResponseBean data) {
        super.onReqSuccess(method, data);
        if (data.reqSuccess()) {
            rvStore.setLayoutManager(new LinearLayoutManager(mActivity));
            List<StoreSelectBean> list = (List<StoreSelectBean>) data.data;
            if (frm == 0) {
                StoreSelectBean storeSelectBean = new StoreSelectBean();
                // An empty storeId stands for every store. It is inserted at index 0 so it is
                // listed first.
                storeSelectBean.storeId = "";
                storeSelectBean.storeName = "全部门店";
                list.add(0, storeSelectBean);
            }
            StoreAdapter adapter = new StoreAdapter(
                mActivity, store, list,
                (ItemEventListener<Integer, StoreSelectBean>) (event, obj) -> {
                    // frm is copied onto the chosen bean so the event receiver can tell which mode
                    // made the choice.
                    obj.frm = frm;
                    postEvent(obj, "SELECT_STORE");//选择好门店
                    getActivity().finish();
                    return false;
                });
            rvStore.setAdapter(adapter);
        }
    }

    @Override
    public void reFreshData() {
        super.reFreshData();
        JSONObject js = new JSONObject();
        try {
            js.put("mno", Applict.inst().deviceSelectMno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"mno": ...}. A JSONException is only logged, and the request is still sent.
        postForWeb(62, js.toString());
    }
}
