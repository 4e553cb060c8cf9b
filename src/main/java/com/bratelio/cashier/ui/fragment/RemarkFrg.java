/*
 * Edits a short remark of up to 30 characters, kept in default preferences under SCANREMARK, which
 * ScanCashierFrg reads back for its label and its cash request. On open, the screen loads the
 * saved remark, focuses the field and raises the soft keyboard. A text watcher keeps the counter,
 * the reset link and the confirm button in line with the text length. Confirming saves the text
 * and finishes the hosting activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.utils.PreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_remark)
public class RemarkFrg extends SingleFrg {
    public static final String SCANREMARK = "scan_remark";
    @ViewInject(R.id.btn_confirm)
    Button btnConfirm;
    @ViewInject(R.id.edt_context)
    EditText edtContext;
    @ViewInject(R.id.tv_reset)
    TextView tvReset;
    @ViewInject(R.id.tv_ems_num)
    TextView tvEmsNum;

    @Override
    public void initView() {
        super.initView();
        setTitle("设置备注");
        // A saved remark goes into the field with the cursor at its end, and the counter and reset
        // link are set here directly. With no saved remark, both keep their layout state.
        String content = PreferenceUtils.getStringDefault(mActivity, SCANREMARK);
        if (!TextUtils.isEmpty(content)) {
            edtContext.setText(content);
            edtContext.setSelection(content.length());
            tvEmsNum.setText(content.length() + "/" + 30);
            tvReset.setVisibility(View.VISIBLE);
        }
        tvReset.setOnClickListener(this);  

        // The keyboard is asked for one second after the field takes focus, not at once.
        edtContext.requestFocus();
        edtContext.postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edtContext, 0);
        }, 1000);
    }

    @Override
    public void onClick(int resId) {
        super.onClick(resId);
        switch (resId) {
            case R.id.btn_confirm:
                String remarkTxt = edtContext.getText().toString();
                // This repeats the watcher's limit: up to 30 characters are saved, and a longer
                // text leaves the screen open without saving.
                if (remarkTxt.length() < 31) {
                    PreferenceUtils.putDefault(mActivity, SCANREMARK, remarkTxt);
                    mActivity.finish();
                }
                break;
            case R.id.tv_reset:
                // Clearing the text fires the watcher, which hides the reset link and shows 0/30.
                edtContext.setText("");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (edtContext != null) {
            edtContext.requestFocus();
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        edtContext.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable editable) {
                int indexNum = editable.toString().length();
                // Empty text hides the reset link and any text shows it. The visibility checks
                // only skip calls that would change nothing.
                if (indexNum != 0) {
                    if (tvReset.getVisibility() == View.GONE) {
                        tvReset.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tvReset.getVisibility() == View.VISIBLE) {
                        tvReset.setVisibility(View.GONE);
                    }
                }

                // 30 is the limit: 30 characters show "30/30" with confirm enabled, while 31
                // disable confirm and paint the count red, as in "31/30".
                if (indexNum > 30) {
                    btnConfirm.setEnabled(false);
                } else {
                    btnConfirm.setEnabled(true);
                }
                if (indexNum < 31) {
                    tvEmsNum.setText(indexNum + "/" + 30);
                } else {
                    String color = "<font color='#FF3B30'>" + indexNum + "</font>/" + 30 + " ";
                    tvEmsNum.setText(Html.fromHtml(color));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });
    }
}
