/*
 * Shows the result of one payment. initView renders the TransResult passed in the arguments. The
 * re-query button sends request 55 with the order number, and each successful reply replaces
 * transResults and renders again through reView. reView reads tranSts: 0 is success, 2 is failure,
 * and any other value is pending and shows the re-query button. The query button opens the
 * order-query web page for the result's uuid.
 */
package com.bratelio.cashier.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;

import api.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_transaction_results)
public class TransactionResultsFrg extends SingleFrg {

    /**
     * Holds the latest result. Replies replace it, so later re-queries and the query button use
     * the newest ordNo and uuid.
     */
    TransResult transResults;

    @ViewInject(R.id.btn_query)
    View btnQuery;
    @ViewInject(R.id.ll_nosuccess)
    LinearLayout llNosuccess;
    @ViewInject(R.id.ll_success)
    LinearLayout llSuccess;
    @ViewInject(R.id.tv_total_amount)
    TextView tvAmount;
    @ViewInject(R.id.tv_results_status)
    TextView tvResultsStatus;
    @ViewInject(R.id.tv_transaction_num)
    TextView tvNum;
    @ViewInject(R.id.tv_transaction_time)
    TextView tvTime;
    @ViewInject(R.id.tv_reason)
    TextView tvReason;
    @ViewInject(R.id.btn_slct_again)
    Button btnAgain;

    @Event({R.id.tv_goback, R.id.btn_query, R.id.btn_slct_again})
    private void onViewClick(View view) {
        if (R.id.tv_goback == view.getId()) {
            mActivity.finish();
        } else if (R.id.btn_query == view.getId()) {
            // For example, uuid "ab12" opens orderQueryUrl + "?uuid=ab12".
            Bundle b = WebFrg.setBundle(ApiConfig.UrlConstants.orderQueryUrl + "?uuid=" + transResults.uuid);
            FrgActivity.start(mActivity, WebFrg.class.getName(), b, true);
        } else if (R.id.btn_slct_again == view.getId()) {
            getData();
        }
    }

    /**
     * Builds {"ordNo": ...} from the current result. A JSONException is only logged, and request
     * 55 is still sent.
     */
    void getData() {
        JSONObject js = new JSONObject();
        try {
            js.put("ordNo", transResults.ordNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(55, js);
    }


    @Override
    public void initView() {
        super.initView();
        // The TransResult must be in the arguments under BUNDLE_KEY_FRAGMENT_EXTRA. A null
        // getArguments() throws here.
        transResults = (TransResult) getArguments().getSerializable(BUNDLE_KEY_FRAGMENT_EXTRA);
        reView(transResults);
        UserInfo info = Applict.inst().getUserInfo();
        if (info != null)
            setTitle(TextUtils.isEmpty(info.merchantName)?info.mobile:info.merchantName);
    }

    @Override
    public void onReqSuccess(int method, ResponseBean data) {
        super.onReqSuccess(method, data);
        if (data.reqSuccess()) {
            // The assignment inside the call updates the field and the screen together. A failed
            // reply keeps the previous result.
            reView(transResults = (TransResult) data.data);
        }
    }

    void reView(TransResult transResults) {
        // A null result returns before any view is touched.
        if (transResults == null) return;
        // Hidden first on every render, so only the pending branch shows it again.
        btnAgain.setVisibility(View.GONE);
        if (transResults.tranSts == 0) {
            tvReason.setText("");
            llNosuccess.setVisibility(View.GONE);
            llSuccess.setVisibility(View.VISIBLE);
            tvAmount.setText(transResults.amt);
            tvNum.setText(TextUtils.isEmpty(transResults.ordNo) ? "----" : transResults.ordNo);
            tvTime.setText(transResults.transTime);
            tvResultsStatus.setTextColor(Color.parseColor("#abcd03"));
            tvResultsStatus.setText("交易成功");
            tvResultsStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_success, 0, 0);
            // Without a uuid it returns before showing the query button. This method never hides
            // btnQuery.
            if (TextUtils.isEmpty(transResults.uuid)) return;
            btnQuery.setVisibility(View.VISIBLE);
        } else {
            // Shows the server's errMsg for failure. The pending branch below replaces it with a
            // fixed hint.
            tvReason.setText(transResults.errMsg);
            if (transResults.tranSts == 2) {//失败
                tvResultsStatus.setTextColor(getColor(R.color.c_fail));
                tvResultsStatus.setText("交易失败");
                tvResultsStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_failure, 0, 0);
            } else {
                tvResultsStatus.setTextColor(getColor(R.color.textColor));
                tvResultsStatus.setText("交易处理中");
                tvResultsStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_doing, 0, 0);
                btnAgain.setVisibility(View.VISIBLE);
                tvReason.setText("稍等~该笔交易正在处理中,请确认用户已支付后再次查询结果，或稍后前往账单记录确认交易是否成功");
            }
            llNosuccess.setVisibility(View.VISIBLE);
        }
    }
}
