/*
 * Lists the user's roles, split into visible and hidden groups, and lets each role's hidden flag
 * be toggled. initView builds the adapter and loads the list through getData, which posts request
 * 124. onReqSuccess renders that reply with showUserList, and a successful toggle (request 123)
 * calls getData again, so the list always reflects the server's state. frm only picks the
 * previous-page label sent with click tracking.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfoList;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.adapter.MultiViewAdapter;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.PRecylerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_hidden_set)
public class HiddenSetFrg extends SingleFrg {
    @ViewInject(R.id.myrv_account_list)
    PRecylerView prAccList;
    @ViewInject(R.id.tv_hint)
    TextView tvHint;

    private MultiViewAdapter multiViewAdapter;

    /**
     * Visible roles from the last list reply; null until the first load, and the hide guard reads
     * its size.
     */
    private List<UserInfo> userInfoList = null;
    /**
     * Mixes UserInfo rows with a "desc" string separator; the adapter holds this same instance, so
     * it is cleared and refilled rather than reassigned.
     */
    private List<Object> userList;
    private int frm;

    /**
     * Posts the account id passed in the "fragment_extra" argument, so the list can be shown for
     * an account other than the logged-in one.
     */
    private void getData() {
        JSONObject json = new JSONObject();
        String accountId = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getString("fragment_extra");
        }
        try {
            // Falls back to the current user's account, if one is logged in, when no account id
            // was passed or it is empty.
            json.put("accountId", TextUtils.isEmpty(accountId) && Applict.inst().getUserInfo() != null ? Applict.inst().getUserInfo().accountId : accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(124, json);
    }

    private void login(UserInfo bean) {
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", bean.accountId);
            json.put("userId", bean.userId);
        } catch (Exception e) {
        }
        post(83, json);
    }

    @Override
    public void initView() {
        super.initView();
        // 0 labels the previous page as the account-selection login page in tracking; any other
        // value labels it account management.
        frm = getArguments().getInt("fragment_extra1");
        setTitle("隐藏设置");
        prAccList.setLayoutManager(new LinearLayoutManager(mActivity));
        userList = new ArrayList<>();
        multiViewAdapter = new MultiViewAdapter(userList);
        multiViewAdapter.setOnClickItemListener(new MultiViewAdapter.OnHideAuthClickListener() {

            @Override
            public void onHideAuthClick(String userId, String hideAuth) {
                // Hiding is only allowed while more than one visible role remains; unhiding is always allowed
                if (userInfoList != null && userInfoList.size() > 1 || "01".equals(hideAuth)) {
                    SensorsEventTracker.getInstance().trackButtonClickPrepage("隐藏设置页", "01".equals(hideAuth) ? "取消隐藏按钮" : "隐藏按钮", frm == 0 ? "选择账号登录页" : "账号管理页");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userId", userId);
                        // Sends the flipped value: a hidden role ("01") gets "00", anything else
                        // gets "01".
                        json.put("hideAuth", "01".equals(hideAuth) ? "00" : "01");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    post(123, json);
                } else {
                    ToastUtils.showCenterToast("至少保留1个角色");
                }
            }
        });
        prAccList.setAdapter(multiViewAdapter);
        getData();
    }

    /**
     * Visible roles come first; if any are hidden, a "desc" marker and then the hidden roles
     * follow. For example, 2 visible and 1 hidden give 4 entries, and with none hidden there is no
     * marker.
     */
    private void showUserList(UserInfoList userInfo) {
        userList.clear();
        userInfoList = userInfo.userInfoList;
        userList.addAll(userInfoList);
        if (userInfo.hideInfoList != null && userInfo.hideInfoList.size() > 0) {
            userList.add("desc");
            userList.addAll(userInfo.hideInfoList);
        }
        multiViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReqSuccess(int reqCode, ResponseBean bean) {
        super.onReqSuccess(reqCode, bean);
        if (reqCode == 124) {
            if (bean.reqSuccess()) {
                showUserList((UserInfoList) bean.data);
            }
        } else if (reqCode == 123) {
            if (bean.reqSuccess()) {
                // The list is reloaded rather than patched locally, so both groups and the visible
                // count used by the hide guard come from the server.
                getData();
            }
        }
    }
}
