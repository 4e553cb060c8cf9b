/*
 * Previews a payment remark by parsing the JSON string passed under "fragment_extra" and showing
 * its store name and collection content. The sure button closes the activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 付款备注预览.
 */

@ContentView(R.layout.fragment_pay_remark_preview)
public class PayRemarkPreviewFragment extends BaseFrg {

    @ViewInject(R.id.tv_store_name)
    TextView mTvStoreName;
    @ViewInject(R.id.tv_remark)
    TextView mTvRemark;

    @Override
    public void initView() {
        super.initView();
        // The sure button is wired here, before the content is filled in.
        setEvents();
        String bundleString = getArguments().getString("fragment_extra");
        try {
            Applict.inst().getUserInfo();
            JSONObject object = new JSONObject(bundleString);
            // A missing store name shows "--" and missing content shows empty text.
            mTvStoreName.setText(object.optString("mnoName", "--"));
            mTvRemark.setText(object.optString("collectionContent", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.tv_sure) {
            mActivity.finish();
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        setOnClickListeners(v(R.id.tv_sure));
    }
}
