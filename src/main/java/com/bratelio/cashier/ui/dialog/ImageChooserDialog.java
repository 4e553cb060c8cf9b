/*
 * Bottom dialog offering three choices: album, camera or cancel. onCreateView inflates the layout
 * and wires all three buttons to this class's onClick. onClick maps the button id to the matching
 * listener method and then dismisses the dialog in every case. The window placement in onStart
 * relies on BaseDialog.onStart having filled mWindow and mDialog.
 */
package com.bratelio.cashier.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ImageChooserDialog extends BaseDialog implements View.OnClickListener {

    private Button mBtnAlbum;
    private Button mBtnCamera;
    private Button mBtnCancel;

    /**
     * Optional; without it every button only closes the dialog.
     */
    private OnChooserItemClickListener onClickItemListener;

    private void initView(View v) {
        mBtnAlbum = v.findViewById(R.id.btn_album);
        mBtnCamera = v.findViewById(R.id.btn_photograph);
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnAlbum.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A null listener skips the callback but not the dismiss below.
        if (onClickItemListener != null) {
            switch (v.getId()) {
                case R.id.btn_album:
                    onClickItemListener.onAlbumClick();
                    break;
                case R.id.btn_photograph:
                    onClickItemListener.onPhotographClick();
                    break;
                case R.id.btn_cancel:
                    onClickItemListener.cancel();
                    break;
                default:
                    break;
            }
        }
        // Runs for every click, including ids outside the switch, and the listener has already
        // been called by this point.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must come after super.onStart, which assigns mWindow and mDialog.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.BOTTOM);
        // Taps outside the window do not close it; a button or the back key must be used.
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_chooser, container, false);
        initView(view);
        return view;
    }

    public void setOnClickItemListener(OnChooserItemClickListener listener) {
        onClickItemListener = listener;
    }

    public interface OnChooserItemClickListener {
        void onAlbumClick();

        void onPhotographClick();

        void cancel();
    }
}
