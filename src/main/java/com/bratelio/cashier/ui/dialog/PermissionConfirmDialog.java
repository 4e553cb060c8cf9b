/*
 * Centered dialog with a single confirm button that shows a permission message. The text comes
 * from the "msg" argument when it is present and non-empty; otherwise the layout's own text stays.
 * Tapping confirm calls the optional listener and then dismisses. Taps outside the window do not
 * close it.
 */
package com.bratelio.cashier.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PermissionConfirmDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvContent;

    private OnPermissionConfirmListener onClickItemListener;

    private void initView(View v) {
        tvContent = v.findViewById(R.id.tv_msg);
        TextView btnConfirm = v.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        Bundle b = getArguments();

        // A missing or empty message leaves the layout's default text in place.
        if (b != null && !TextUtils.isEmpty(b.getString("msg"))) {
            tvContent.setText(b.getString("msg"));
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, while the fragment is still attached.
        if (onClickItemListener != null) {
            onClickItemListener.onConfirm();
        }
        // The dialog closes on confirm even when no listener is set.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_permission, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mDialog.setCanceledOnTouchOutside(false);
        // Needs super.onStart first, which sets mDialog and mWindow and the full-width size.
        mWindow.setGravity(Gravity.CENTER);
    }

    public void setOnClickItemListener(OnPermissionConfirmListener listener) {
        onClickItemListener = listener;
    }

    public interface OnPermissionConfirmListener {
        void onConfirm();
    }
}
