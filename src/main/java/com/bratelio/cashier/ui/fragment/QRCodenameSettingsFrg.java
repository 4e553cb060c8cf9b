/*
 * Lets the user rename the device remark of a QR code passed in through the fragment arguments,
 * keeping the name between 1 and 32 characters. initView fills the field from the stored remark,
 * or from the device name when the remark is empty, cut to the limit. The text watcher from
 * setEvents shows the length error while the user types. onClick checks the same rules again and
 * posts request 50. A successful reply shows a toast, sends two events and finishes the hosting
 * activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_qrcodename_setting)
public class QRCodenameSettingsFrg extends SingleFrg {

    @ViewInject(R.id.edt_platform_card_name)
    EditText editCardName;
    @ViewInject(R.id.btn_confirm)
    Button btnConfirm;
    @ViewInject(R.id.tv_error)
    TextView mTvError;

    QrCodeRequest qrCode;
    /**
     * Upper bound on the name length, shared by the prefill cut, the live watcher and the submit
     * check so that all three agree.
     */
    private final int maxLength = 32;

    @Override
    public void initView() {
        super.initView();
        setTitle("修改名称");
        // The "fragment_extra" argument must hold a QrCodeRequest; its fields are edited in place
        // and its id goes into the request.
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");
        if (TextUtils.isEmpty(qrCode.devicesRemark)) {
            qrCode.devicesRemark = qrCode.devicesName;
        }

        if (!TextUtils.isEmpty(qrCode.devicesRemark)) {
            // A longer name, for example one of 40 characters, is cut to its first 32 so that the
            // prefilled text would pass the submit check unchanged.
            if (qrCode.devicesRemark.length() > maxLength) {
                qrCode.devicesRemark = qrCode.devicesRemark.substring(0, maxLength);
            }
            editCardName.setText(qrCode.devicesRemark);
            editCardName.setEnabled(true);
        }

        if (!TextUtils.isEmpty(qrCode.devicesRemark) && qrCode.devicesRemark.length() <= maxLength) {
            // Puts the cursor after the last character so that typing adds to the prefilled name.
            editCardName.setSelection(qrCode.devicesRemark.length());//将光标移至文字末尾
        }

        editCardName.requestFocus();
        //延迟弹出键盘
        editCardName.postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager)
                    mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editCardName, 0);
        }, 600);

    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        // Repeats the watcher's rules before sending; an empty or over-long name only sets the
        // error text, and no request goes out.
        String name = editCardName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            mTvError.setText("设备名称不可为空");
            return;
        }
        if (name.length() > maxLength) {
            mTvError.setText("不可超过" + maxLength + "个字");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("devicesRemark", name);
            object.put("id", qrCode.id);
            // merchantNo is sent only when a merchant is selected globally in the application
            // object.
            if (!TextUtils.isEmpty(Applict.inst().deviceSelectMno)) {
                object.put("merchantNo", Applict.inst().deviceSelectMno);
            }
            post(50, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReqSuccess(int code, ResponseBean responseBean) {
        super.onReqSuccess(code, responseBean);
        if (responseBean.reqSuccess()) {
            ToastUtils.showTextToast("设置成功");
            // Both events use the same tag, one carrying the int 2 and the other carrying the new
            // name as typed.
            postEvent(2,"BINDCODE_SUECCES");
            postEvent(editCardName.getText().toString(),"BINDCODE_SUECCES");


            mActivity.finish();
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        editCardName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length of 0 shows the empty-name error, 1 to 32 clears the error, and 33 or
                // more shows the over-limit error.
                int length = s.length();
                if (length > 0 && length <= maxLength) {
                    mTvError.setText("");
                } else if (length == 0) {
                    mTvError.setText("设备名称不可为空");
                } else if (length > maxLength) {
                    mTvError.setText("不可超过" + maxLength + "个字");
                }
            }
        });
    }
}
