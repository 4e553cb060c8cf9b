/*
 * Lets the user pick one store from a list fetched on every resume and returns the choice to the
 * caller as an activity result. The caller passes the current selection, whether to prepend an
 * "all stores" row, and extra market-status codes that block selection. Those codes are merged
 * with the two always-blocked statuses into one list, which the activity's click check and the
 * adapter share. Tapping an allowed row puts the chosen bean on the launching intent, sets
 * RESULT_OK and finishes.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.adapter.SelectStoreActAdapter;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.widget.itemDecoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import listener.OnRecyclerItemClickListener;

import org.json.JSONObject;

import enums.LayoutType;
import enums.ShopSignStatus;

public class SelectStoreAct extends ToolsBarActivity {
    private RecyclerView mRecyclerView;
    private List<StoreInfoBean> mList;
    private SelectStoreActAdapter mSelectStoreActAdapter;
    private StoreInfoBean currentSelectStore;
    /**
     * Defaults to true, so the "all stores" row is prepended unless the caller explicitly passes
     * false.
     */
    private boolean isAllStore = true;
    private Button goBackBtn;
    private String HEAD_STORE = "HEAD_STORE";
    /**
     * Market-status codes, kept as strings, whose stores cannot be selected; this same list
     * instance is handed to the adapter.
     */
    private ArrayList<String> mDisableClickStoreStatusList = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);
        mRecyclerView = v(R.id.rv_store_new);
        goBackBtn = v(R.id.btn_go_back);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_select_store;
    }

    /**
     * Adds the not-opened and to-be-signed codes first, then any caller codes; nothing is
     * de-duplicated, so calling this twice would add the fixed codes again.
     */
    private void addDisableClickStoreStatusList(ArrayList<String> list) {
        if (mDisableClickStoreStatusList != null) {
            mDisableClickStoreStatusList.add(ShopSignStatus.NOT_OPEN.getCode());
            mDisableClickStoreStatusList.add(ShopSignStatus.TO_BE_SIGNED.getCode());
            if (list != null) {
                mDisableClickStoreStatusList.addAll(list);
            }
        }
    }

    @Override
    public void setData() {
        super.setData();
        setTitle(getResources().getString(R.string.select_store));
        Intent intent = getIntent();
        // Null when the caller made no selection yet; passed to the adapter as the row to mark as
        // current.
        currentSelectStore = (StoreInfoBean) intent.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
        isAllStore = intent.getBooleanExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE", true);
        ArrayList<String> extraStoreList = intent.getStringArrayListExtra("INTENT_PUT_KEY_IS_CLICK_STORE");
        addDisableClickStoreStatusList(extraStoreList);
        mList = new ArrayList<>();
        mRecyclerView.addItemDecoration(new DividerDecoration(this, R.color.c_e5e5e5));// 分割线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty mList; rows appear only after onReqSuccess fills that
        // same list and notifies.
        mSelectStoreActAdapter = new SelectStoreActAdapter(this, mList, currentSelectStore, mDisableClickStoreStatusList);
        mRecyclerView.setAdapter(mSelectStoreActAdapter);
        setOnClickListeners(goBackBtn);
        setItemOnClick();
    }

    private void setItemOnClick() {
        mSelectStoreActAdapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<StoreInfoBean>() {
            @Override
            public void onItemClick(int position, List<StoreInfoBean> list) {
                StoreInfoBean storeInfo = list.get(position);
                int shopStatus = storeInfo.getMarketStatus();
                // The synthetic "all stores" row has an empty store id, so it skips the status
                // check and can always be chosen.
                if (!TextUtils.isEmpty(storeInfo.getStoreId())) {
                    // The status is matched as an int against the two fixed codes and as a string
                    // against the merged list; a blocked tap just returns, leaving the screen
                    // open.
                    if (Integer.parseInt(ShopSignStatus.NOT_OPEN.getCode()) == shopStatus ||//未开通不能点
                            Integer.parseInt(ShopSignStatus.TO_BE_SIGNED.getCode()) == shopStatus ||//待签约不能点
                            (mDisableClickStoreStatusList != null && mDisableClickStoreStatusList.contains(String.valueOf(shopStatus)))) {
                        return;
                    }
                }
                // The launching intent is reused as result data, so the caller gets its own extras
                // back with the selection replaced under the same key it sent.
                Intent data = getIntent();
                data.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN", storeInfo);
                setResult(RESULT_OK, data);
                finish();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the list is refetched whenever this screen comes back to the
        // foreground.
        super.onResume();
        get(94, new JSONObject());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_go_back:
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onReqSuccess(int tag, ResponseBean response) {
        super.onReqSuccess(tag, response);
        if (94 == tag) {
            // A response counts as successful only when errorType is null; otherwise its message
            // is shown as a toast.
            boolean isSuccess = response.errorType == null;
            String errorMsg = response.message;
            UserInfo userInfo = Applict.inst().getUserInfo();
            String mCompanySignStatus = userInfo.merchantName;
            if (isSuccess && isAllStore) {
                List<StoreInfoBean> lsBeen = (List<StoreInfoBean>) response.data;
                StoreInfoBean defaultAllBean = new StoreInfoBean();
                defaultAllBean.setStoreId("");
                defaultAllBean.setStoreName(getResources().getString(R.string.all_store));
                defaultAllBean.setType(LayoutType.LAYOUT_TYPE_TEXT.getCode());
                // The synthetic entry, with empty id and text layout type, is inserted at index 0
                // of the response list itself before that list is copied into mList.
                lsBeen.add(0, defaultAllBean);
                // Clearing and refilling keeps the mList instance the adapter holds, so
                // notifyDataSetChanged is enough to redraw.
                mList.clear();
                mList.addAll(lsBeen);
                mSelectStoreActAdapter.notifyDataSetChanged();
            } else if (isSuccess && !isAllStore) {
                List<StoreInfoBean> lsBeen = (List<StoreInfoBean>) response.data;
                mList.clear();
                mList.addAll(lsBeen);
                mSelectStoreActAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
