/*
 * Shows the accounts linked to one sign-in as a searchable list and signs in as the tapped
 * account. The "fragment_extra1" argument picks one of two modes. In mode 0 the list comes from
 * JSON saved in preferences. In mode 1 it is fetched from the server with request 84 or 124, and
 * the signed-in user's row is marked. A tap runs login, which stops push and voice announcements
 * and posts request 83; onReqSuccess then stores the returned user and moves on to the main or
 * first-login screen.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfoList;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.service.VoiceAnnounceService;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.adapter.BaseAdapter;
import com.bratelio.cashier.ui.adapter.UniversalViewHodler;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.PRecylerView;

import com.google.gson.reflect.TypeToken;

import api.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_account_list)
public class AccountListFrg extends SingleFrg {

    @ViewInject(R.id.myrv_account_list)
    PRecylerView prAccList;
    @ViewInject(R.id.et_search)
    EditText mEtSearch;
    @ViewInject(R.id.iv_clear)
    ImageView mIvClear;
    @ViewInject(R.id.tv_hidden_set)
    TextView mTvHiddenSet;
    @ViewInject(R.id.tv_title)
    TextView tvLable;
    @ViewInject(R.id.tv_hint)
    TextView tvHint;
    /**
     * Built in setList over filteredList, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private BaseAdapter<UserInfo> mAdapter;
    /**
     * Account sent with request 124 and passed to the hidden-settings screen; in mode 0 it comes
     * from "fragment_extra2", in mode 1 from the signed-in user.
     */
    private String accountId;
    /**
     * Set when the hidden-settings screen is opened, so the next onResume clears the search and
     * reloads the list.
     */
    private boolean isRefresh = false;
    /**
     * Full list from the last load; filter reads from it and never changes it.
     */
    List<UserInfo> originalList = new ArrayList<>();
    /**
     * The subset shown on screen; this same list object backs mAdapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    List<UserInfo> filteredList = new ArrayList<>();
    int mode; // 0 选择账号登录 1 账号管理
    @ViewInject(R.id.ll_container)
    LinearLayout mLlContainer;
    @ViewInject(R.id.tv_hidden_set2)
    TextView mTvHiddenSet2;
    @ViewInject(R.id.ll_desc_container)
    LinearLayout mLlDescContainer;

    /**
     * Signed-in user, set only in mode 1; bindItemView and the item click compare userIds against
     * it.
     */
    UserInfo mUser;

    /**
     * Rebuilds filteredList from originalList. An entry matches when its shown name contains the
     * query, or when it is a merchant-level entry with no storeId and its mno equals the query
     * exactly. Example: query "12" keeps a store named "Store 12" but not a merchant whose mno is
     * "123".
     */
    private void filter(String query) {
        filteredList.clear();

        // An empty query restores the full list, which is how clearing the search resets the view.
        if (TextUtils.isEmpty(query)) {
            filteredList.addAll(originalList);
        } else {
            for (UserInfo item : this.originalList) {
                String name;
                // Uses the same name choice as bindItemView: store-level entries are named by
                // storeName, merchant-level ones by merchantName.
                if (TextUtils.isEmpty(item.storeId)) {
                    name = item.merchantName;
                } else {
                    name = item.storeName;
                }
                if (name.contains(query) ) {
                    this.filteredList.add(item);
                    continue;
                }
                // mno must match in full and counts only for entries without a storeId, since
                // store entries show their merchant name rather than mno.
                if (item.mno.equals(query) && TextUtils.isEmpty(item.storeId) ) {
                    this.filteredList.add(item);
                    continue;
                }

            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private String getRole(UserInfo userInfo) {
        String role;
        switch (userInfo.roleId) {
            case "1":
                role = TextUtils.isEmpty(userInfo.storeId) ? "老板" : "门店管理";
                break;
            case "2":
                role = "店长";
                break;
            case "3":
                role = "收银员";
                break;
            default:
                role = "";
                break;
        }
        return role;
    }

    @Override
    public void initView() {
        super.initView();
        // Read first because the branches below, the item binder and every tracking event depend
        // on it.
        mode = getArguments().getInt("fragment_extra1");
        // Creates mAdapter before anything else, because in mode 0 showUserList calls
        // notifyDataSetChanged on it right afterwards.
        setList();
        if (mode == 0) {
            setTitle("选择账号登录");
            mLlContainer.setVisibility(View.VISIBLE);
            mTvHiddenSet2.setVisibility(View.GONE);
            String userListJson = PreferenceUtils.getStringDefault(mActivity, "userListJson");
            accountId = getArguments().getString("fragment_extra2");
            // This mode makes no network call: the candidate accounts come only from the saved
            // JSON.
            List<UserInfo> userList = new Gson().fromJson(userListJson, new TypeToken<ArrayList<UserInfo>>() {}.getType());

            showUserList(userList);
        } else {
            mUser = Applict.inst().getUserInfo();
            setTitle("账号管理");
            accountId = mUser.accountId;
            mLlContainer.setVisibility(View.GONE);
            mTvHiddenSet2.setVisibility(View.VISIBLE);
            tvHint.setText("若您的手机号关联多个账号，可在此切换登录");
            // Mode 1 edits the margins on the container's existing params object; mode 0 keeps the
            // layout's own margins.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlDescContainer.getLayoutParams();
            layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(),16.0F);
            layoutParams.leftMargin = DensityUtils.dpToPx(getContext(),16.0F);
            layoutParams.rightMargin = DensityUtils.dpToPx(getContext(),16.0F);
            layoutParams.topMargin = DensityUtils.dpToPx(getContext(),12.0F);
            // Mode 1 loads its list from the server, and the result arrives in onReqSuccess.
            getData();
        }


        mTvHiddenSet.setOnClickListener(this);
        mTvHiddenSet2.setOnClickListener(this);
        mIvClear.setOnClickListener(this);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action filters here and consumes the event; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String key = v.getText().toString();
                    filter(key);
                    return true;
                }
                return false;
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text, and filtering runs on every edit,
                // so results update as the user types.
                if (s.toString().length() == 0) {
                    mIvClear.setVisibility(View.GONE);
                } else if (mIvClear.getVisibility() != View.VISIBLE) {
                    mIvClear.setVisibility(View.VISIBLE);
                }
                filter(s.toString());
            }
        });

        mEtSearch.setOnClickListener(v -> SensorsEventTracker.getInstance().trackButtonClickDefault(mode==0?"选择账号登录页":"账号管理页","搜索按钮"));
    }

    // 获取账号列表
    private void getData() {
        // With no signed-in user, request 124 asks for the accounts of accountId. Otherwise
        // request 84 is sent without a body, and its reply is read as a plain list.
        if (Applict.inst().getUserInfo() == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accountId", accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post(124, jsonObject);
        } else {

            post(84);

        }
    }

    /**
     * Replaces both lists with the new result, so any search filter is dropped until the text
     * changes again.
     */
    private void showUserList(List<UserInfo> list) {
        filteredList.clear();
        originalList.clear();
        filteredList.addAll(list);
        originalList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private void setList() {
        mAdapter = new BaseAdapter<UserInfo>(getContext(), filteredList) {
            @Override
            public int getItemLayout() {
                return R.layout.item_account;
            }

            @Override
            public void bindItemView(UniversalViewHodler holder, UserInfo userInfo) {
                // Merchant-level entries (no storeId) show the merchant name and number; store
                // entries show the store name and its merchant.
                if (TextUtils.isEmpty(userInfo.storeId)) {
                    holder.setText(R.id.tv_merchant_name, userInfo.merchantName);
                    holder.setText(R.id.tv_store_name, "商户编号：" + userInfo.mno);
                } else {
                    holder.setText(R.id.tv_merchant_name, userInfo.storeName);
                    holder.setText(R.id.tv_store_name, "所属商户：" + userInfo.merchantName);
                }
                holder.setText(R.id.tv_role, userInfo.roleName);
                // In mode 1 the signed-in user's row shows the iv_tips marker and no arrow, while
                // every other row shows the arrow.
                if (mode ==1) {
                    TextView tvTips = (TextView) holder.getView(R.id.tv_tips);
                    if (userInfo.userId.equals(mUser.userId)) {
                        tvTips.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    } else {
                        tvTips.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_arrow_right, 0);
                        holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                    }
                }
                holder.getView(R.id.rl_account).setOnClickListener(v -> {
                    // Position is reported 1-based. The item is named by storeName when present,
                    // else by merchantName, and identified by storeId or mno.
                    SensorsEventTracker.getInstance().trackRoleButtonClick(mode==0?SensorsEventTracker.selectAccountLoginPage:SensorsEventTracker.accountManagePage,TextUtils.isEmpty(userInfo.storeName)?userInfo.merchantName:userInfo.storeName,holder.getAbsoluteAdapterPosition()+1,TextUtils.isEmpty(userInfo.storeId)?userInfo.mno:userInfo.storeId,userInfo.storeName,userInfo.roleId);
                    if (mode ==1) {
                           // Switching to the account already signed in is refused with a toast,
                           // and no request is sent.
                           if (userInfo.userId.equals(mUser.userId)) {
                               ToastUtils.showCenterToast("当前账号无需切换");
                               return;
                           }

                        // The store-number line falls back to mno for merchant-level entries
                        // without a storeId.
                        String msg = "\n是否确定切换登录账号\n\n" +
                                "商户:"+userInfo.merchantName+"\n" +
                                "门店:"+userInfo.storeName+"\n" +
                                "门店编号:"+(TextUtils.isEmpty(userInfo.storeId) ? userInfo.mno :userInfo.storeId)+"\n" +
                                "角色:" +userInfo.roleName+"\n" +
                                "地址:"+userInfo.storeAddress+"\n";

                        DlgUtils.showAskDialog(getActivity(), msg,(dialog, which) -> {
                            // Only which == 0 starts the switch; any other button value leaves the
                            // current sign-in in place.
                            if (which == 0) {
                               login(userInfo);
                            }
                        });

                    } else {
                        // Mode 0 asks for no confirmation: a tap signs in at once.
                        login(userInfo);
                    }
                });
            }


        };

        prAccList.setAdapter(mAdapter);
    }


    @Override
    public void onClick(int id) {
        super.onClick(id);
        Bundle bundle;
        switch (id) {
            case R.id.tv_hidden_set2:
            // Both hidden-settings links open HiddenSetFrg with the account and mode; isRefresh
            // makes onResume reload the list when the user returns.
            case R.id.tv_hidden_set://隐藏设置
                SensorsEventTracker.getInstance().trackButtonClickDefault(mode==0?"选择账号登录页":"账号管理页","隐藏设置按钮");
                isRefresh = true;
                bundle = new Bundle();
                bundle.putString("fragment_extra", accountId);
                bundle.putInt("fragment_extra1", mode);
                FrgActivity.start(mActivity, HiddenSetFrg.class.getName(), bundle, false, false);
                break;

            case R.id.iv_clear:
                // Setting empty text already fires afterTextChanged, which hides the icon and
                // filters; the next call then filters with the empty query again.
                mEtSearch.setText("");
                filter("");
                break;


        }
    }

    @Override
    public void onReqSuccess(int reqTag, ResponseBean bean) {
        super.onReqSuccess(reqTag, bean);
        if (bean.reqSuccess()) {
            switch (reqTag) {
                // Request 84 returns the list directly as data, while 124 wraps it in
                // UserInfoList.
                case 84:
                    List<UserInfo> userList = (List<UserInfo>) bean.data;

                    showUserList(userList);
                    break;
                case 124:
                    UserInfoList userInfoList = (UserInfoList) bean.data;

                    showUserList(userInfoList.userInfoList);
                    break;

                // Any other successful tag lands here; of the requests posted in this class that
                // is login request 83, and "0000" means the switch was accepted.
                default:
                    if ("0000".equals(bean.code)) {
                        UserInfo info = (UserInfo) bean.data;
                        Applict.inst().setUser(info);
                        AnalyticsUtils.profileSet(info);
                        // After a switch from account management, a forced-refresh event is
                        // posted, the main screen starts and this activity closes.
                        if (mode == 1) {
                            postEvent(1, "REFRESH_FORCE");
                            startActivity(new Intent(mActivity, MainAct.class));
                            mActivity.finish();
                        } else {
                            // A firstLogin value of "00" sends the user to the first-login web
                            // page instead of the main screen.
                            if ("00".equals(info.firstLogin)) {
                                FrgActivity.start(mActivity, WebFrg.class.getName(),
                                        WebFrg.setBundle(ApiConfig.UrlConstants.FIRST_LOGIN_URL), true, false);
                            } else {
                                postEvent(1, "FIRST_CP_SUECCES");

                                startActivity(new Intent(mActivity, MainAct.class));
                                mActivity.finish();

                            }
                        }
                    } else {
                        // On a rejected login, mode 0 returns to the login screen, while mode 1
                        // stays and reloads the list.
                        ToastUtils.showCenterToast(bean.msg);
                        if (mode == 0) {
                            startActivity(LoginAct.class);
                        } else {
                            getData();
                        }
                    }
                    break;
            }
        }else {
            // A failed login request in account management reloads the list; failures of other
            // requests get no handling here beyond the superclass call.
            if (reqTag == 83 && mode != 0) {
                getData();
            }
        }
    }


       /**
        * Builds the login body from the chosen entry's accountId and userId. Push and the voice
        * announcement service are stopped before request 83 is posted, and the reply is handled in
        * onReqSuccess under the default case.
        */
       private void login(UserInfo userInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", userInfo.accountId);
            jsonObject.put("userId", userInfo.userId);
        } catch (Exception e) {
        }
        JPushInterface.stopPush(mActivity);
          // 停止语音播报服务
          Intent serviceIntent = new Intent(mActivity, VoiceAnnounceService.class);
          serviceIntent.putExtra("action", "stop");
          mActivity.startService(serviceIntent);
        post(83, jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text triggers filter(""), and getData then replaces both lists with fresh
        // server data.
        if (isRefresh) {
            mEtSearch.setText("");
            getData();
        }
        SensorsEventTracker.getInstance().trackPageShowWithType(mode==0?SensorsEventTracker.selectAccountLoginPage:SensorsEventTracker.accountManagePage,"");
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the page-show event in onResume and reports the time on this page under the
        // same page name.
        SensorsEventTracker.getInstance().trackPageLength(mode==0?SensorsEventTracker.selectAccountLoginPage:SensorsEventTracker.accountManagePage,length_time);
    }
}
