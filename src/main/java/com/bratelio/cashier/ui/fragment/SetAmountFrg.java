/*
 * Lets the user type one amount and rewrites the text on each change to keep it in a valid form.
 * Any click then checks the amount, posts it with the "SET_AMOUNT" tag through postEvent and
 * finishes the activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_setamount)
public class SetAmountFrg extends SingleFrg {
    @ViewInject(R.id.edt_amount)
    EditText edtAmount;

    @Override
    public void initView() {
        super.initView();
        setTitle("设置金额");
        edtAmount.requestFocus();
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits after the point are cut, so "1.234" becomes "1.23" with the
                // cursor at the end. setText fires this watcher again with the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edtAmount.setText(s);
                        edtAmount.setSelection(s.length());
                    }
                }
                // Text that is only "." becomes "0.", with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edtAmount.setText(s);
                    edtAmount.setSelection(2);
                }

                // A leading zero followed by anything but a point is cut back to the zero alone,
                // so "05" or "00" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edtAmount.setText(s.subSequence(0, 1));
                        edtAmount.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(int resId) {
        super.onClick(resId);
        String amt = edtAmount.getText().toString().trim();
        // Empty, zero and negative amounts are refused with a toast.
        if (TextUtils.isEmpty(amt) || Double.valueOf(amt) <= 0) {
            ToastUtils.showContextToast(mActivity, "请输入正确的金额!");
            return;
        }
        // Uses the same upper bound as the cashier keypad; amounts above 999999999.99 are refused.
        if (Double.valueOf(amt) > 999999999.99) {
            ToastUtils.showContextToast(mActivity, "输入金额过大");
            return;
        }
        postEvent(amt, "SET_AMOUNT");
        mActivity.finish();
    }
}
