/*
 * Shows a payment result screen: initView looks up the views and wires the confirm button, then
 * initData fills them from the arguments. The screen shows the success icon, the success text, the
 * amount prefixed with ¥ and an empty message. Leaving with the back key or the confirm button
 * posts a RESET_CASHIER_INPUT_FRAGMENT event with an empty ResponseBean, and confirm also finishes
 * the activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.ResponseBean;

public class XJPayResultFragment extends BaseFrg {

    private ImageView ivStatus;
    private TextView tvPayStatus;
    private TextView tvPayMoney;
    private TextView tvMsg;
    private TextView tvSure;
    private LinearLayout llPayResultContainer;

    private void initData() {

        getArguments().getString("tranSts");
        // The amount is shown exactly as passed, so "12.50" becomes ¥12.50 and a missing value
        // prints ¥null; getArguments must not be null here.
        String amt = getArguments().getString("amt");

        ivStatus.setImageResource(R.drawable.ic_success);
        tvPayStatus.setText("收款成功");
        tvPayMoney.setText("¥" + amt);
        tvMsg.setText("");
    }

    private void initView(View view) {
        setTitle("收款");
        llPayResultContainer = view.findViewById(R.id.ll_pay_result_container);
        ivStatus = view.findViewById(R.id.iv_status);
        tvPayStatus = view.findViewById(R.id.tv_pay_status);
        tvPayMoney = view.findViewById(R.id.tv_pay_money);
        tvMsg = view.findViewById(R.id.tv_msg);
        tvSure = view.findViewById(R.id.tv_sure);
        setOnClickListeners(tvSure);
    }

    @Override
    public boolean onBackPressed() {
        postEvent(new ResponseBean(), "RESET_CASHIER_INPUT_FRAGMENT");
        return super.onBackPressed();
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        switch (id) {
            case R.id.tv_sure:
                postEvent(new ResponseBean(), "RESET_CASHIER_INPUT_FRAGMENT");
                getActivity().finish();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so no container is used to apply the root's
        // layout parameters.
        View view = inflater.inflate(R.layout.fragment_xj_pay_result, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }
}
