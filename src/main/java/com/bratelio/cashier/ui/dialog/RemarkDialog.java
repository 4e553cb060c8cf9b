/*
 * Edits one remark string saved in preferences under SCANREMARK. initView loads the saved text
 * into the field. A text watcher shows the clear button only while the field has text. Confirm
 * saves the current text and dismisses, cancel dismisses without saving, and clear only empties
 * the field. onResume focuses the field and opens the soft keyboard after a 300 ms delay. Every
 * dismissal, whichever button caused it, reaches the optional RemarkDismissListener through
 * onDismiss.
 */
package com.bratelio.cashier.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.utils.PreferenceUtils;

public class RemarkDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The same key is used to load and to save; changing it hides remarks saved under the old key.
     */
    public static final String SCANREMARK = "scan_remark";

    private TextView mBtnCancel;
    private TextView mBtnSure;

    private EditText mEtRemark;

    private ImageButton mIbClear;

    private RemarkDismissListener onDismissListener;

    private void initView(View v) {
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnSure = v.findViewById(R.id.btn_sure);
        mEtRemark = v.findViewById(R.id.et_remark);
        mIbClear = v.findViewById(R.id.ib_clear);
        mBtnCancel.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mIbClear.setOnClickListener(this);

        String stringDefault = PreferenceUtils.getStringDefault(getActivity(), SCANREMARK);
        mEtRemark.setText(stringDefault);
        // Set once here for the loaded text; after that the watcher below keeps it in step with
        // the field.
        mIbClear.setVisibility(stringDefault.length() > 0 ? View.VISIBLE : View.GONE);

        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                mIbClear.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_sure:
                String content = mEtRemark.getText().toString();
                // Saves the field as it is, an empty string included, and the next open loads that
                // value.
                PreferenceUtils.putDefault(getActivity(), SCANREMARK, content);
                dismiss();
                break;
            case R.id.ib_clear:
                // Emptying the field fires afterTextChanged, which hides the clear button; the
                // dialog stays open.
                mEtRemark.setText("");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs for every dismissal, so the listener cannot tell saving from cancelling.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remark, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 300 ms the runnable checks the dialog, its window and the activity again, because
        // the dialog may have been dismissed or detached during the delay.
        mEtRemark.requestFocus();
        mEtRemark.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDialog() == null || getDialog().getWindow() == null || getActivity() == null) {
                    return;
                }
                // To open the keyboard for the focused field, the code sets the window's
                // soft-input mode and also calls showSoftInput directly.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtRemark, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public void setOnDismissListener(RemarkDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface RemarkDismissListener {
        void onDismiss();
    }
}
