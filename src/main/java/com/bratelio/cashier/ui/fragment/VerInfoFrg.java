/*
 * Identity check before the phone step. initView reads a UserInfo and a type flag from the
 * arguments. Type 0 shows the merchant mno, and any other type sends request 29 to fetch bank
 * cards and show the first one. Confirm checks name, card number and ID number in that order, then
 * sends request 47. A successful 47 reply opens VerOrModifyPhoneFrg with the user, type 0 and the
 * returned check code, then closes this activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.BankCardBean;
import com.bratelio.cashier.bean.BankListInfo;
import com.bratelio.cashier.bean.CheckCode;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 验证身份信息
 */
@ContentView(R.layout.frg_ver_info)
public class VerInfoFrg extends SingleFrg {

    @ViewInject(R.id.edt_idno)
    EditText edtIDNo;
    @ViewInject(R.id.tv_mec)
    TextView tvMec;
    @ViewInject(R.id.edt_bankno)
    EditText edtBankNo;
    @ViewInject(R.id.edt_name)
    EditText edtName;
    @ViewInject(R.id.tv_lab1)
    TextView tvLab1;

    UserInfo mUser;

    @Override
    public void initView() {
        super.initView();
        // Defaults to 0 when the key is absent, which selects the mno display.
        int type = getArguments().getInt(BUNDLE_KEY_FRAGMENT_EXTRA1, 0);
        mUser = (UserInfo) getArguments().getSerializable(BUNDLE_KEY_FRAGMENT_EXTRA);
        mActivity.setTitle("验证身份");
        if (type == 0) {
            tvMec.setText(mUser.mno);
        } else {
            tvLab1.setText("银行卡");
            // The label stays unchanged until reply 29 arrives and shows the first card.
            post(29, "");
        }
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        if (id == R.id.btn_confirm) {
            String usrName = edtName.getText().toString().trim();
            // Checks run in the order name, card, ID. The first empty field shows a toast and
            // returns without sending anything.
            if (TextUtils.isEmpty(usrName)) {
                ToastUtils.showCenterToast("户名不能为空");
                return;
            }
            String actNo = edtBankNo.getText().toString().trim();
            if (TextUtils.isEmpty(actNo)) {
                ToastUtils.showCenterToast("银行卡号不能为空");
                return;
            }
            String icdNo = edtIDNo.getText().toString().trim();
            if (TextUtils.isEmpty(icdNo)) {
                ToastUtils.showCenterToast("身份证号不能为空");
                return;
            }
            try {
                JSONObject js = new JSONObject();
                js.put("usrId", mUser.userId);
                js.put("idName", usrName);
                js.put("idCardNo", icdNo);
                js.put("bankCardNo", actNo);
                post(47, js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReqSuccess(int method, ResponseBean data) {
        super.onReqSuccess(method, data);
        if (data.reqSuccess()) {
            switch (method) {
                case 29://获取银行卡
                    BankListInfo bankListInfo = (BankListInfo) data.data;
                    List<BankCardBean> bank = bankListInfo.bankInfoList;
                    // With no cards, the activity closes instead of showing an empty label.
                    if (bank == null || bank.isEmpty()) {
                        mActivity.finish();
                        return;
                    }
                    BankCardBean bankCard = bankListInfo.bankInfoList.get(0);
                    // Shows the bank name plus the first six characters of actNoShow, e.g.
                    // "Bank(622202)". substring throws if actNoShow has fewer than six characters.
                    tvMec.setText(bankCard.bnkNm + "(" + bankCard.actNoShow.substring(0, 6) + ")");
                    break;
                case 47:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_KEY_FRAGMENT_EXTRA, mUser);
                    bundle.putInt(BUNDLE_KEY_FRAGMENT_EXTRA1, 0);
                    // The check code from reply 47 is handed on under BUNDLE_KEY_FRAGMENT_EXTRA2.
                    bundle.putSerializable(BUNDLE_KEY_FRAGMENT_EXTRA2, ((CheckCode) data.data).checkCode);
                    FrgActivity.start(getActivity(), VerOrModifyPhoneFrg.class.getName(), bundle);
                    // Finished after starting the next screen, so this form is removed from the
                    // task.
                    mActivity.finish();
                    break;
            }
        }
    }
}
