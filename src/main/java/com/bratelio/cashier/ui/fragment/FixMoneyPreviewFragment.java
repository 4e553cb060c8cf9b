/*
 * Shows a read-only preview of a fixed-amount collection code from the JSON string in
 * fragment_extra: collection content, amount and store name, each falling back to -- when missing.
 * The tv_sure button closes the hosting activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_fix_money_preview)
public class FixMoneyPreviewFragment extends BaseFrg {
    @ViewInject(R.id.tv_store_name)
    TextView mTvStoreName;
    @ViewInject(R.id.tv_fix_money)
    TextView mTvFixMoney;
    @ViewInject(R.id.tv_content)
    TextView mTvContext;

    @Override
    public void initView() {
        super.initView();
        setEvents();
        // FixMoneySettingFragment stores this value as a String, so getString reads it back.
        String data = getArguments().getString("fragment_extra");
        JSONObject jsonObject;
        try {
            Applict.inst().getUserInfo();
            jsonObject = new JSONObject(data);
            // Malformed JSON is only logged, leaving all three views at their layout text;
            // optString covers absent keys.
            mTvContext.setText(jsonObject.optString("collectionContent", "--"));
            mTvFixMoney.setText(jsonObject.optString("amt", "--"));
            mTvStoreName.setText(jsonObject.optString("mnoName", "--"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        setOnClickListeners(getView(R.id.tv_sure));
    }

    @Override
    public void onClick(int viewId) {
        if (viewId == R.id.tv_sure) {
            mActivity.finish();
        }
    }
}
