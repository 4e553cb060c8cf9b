package com.bratelio.cashier.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class SelectPictureUtil$2 implements DialogInterface.OnClickListener {
    final Uri photoUri;
    final Fragment fragment;

    SelectPictureUtil$2(Fragment fragment, Uri photoUri) {
        this.fragment = fragment;
        this.photoUri = photoUri;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction("android.intent.action.GET_CONTENT");
                this.fragment.startActivityForResult(pickIntent, 10000);
                break;
            case 1:
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (StorageUtils.isSdCardMounted()) {
                    captureIntent.putExtra("output", this.photoUri);
                    this.fragment.startActivityForResult(captureIntent, 10001);
                } else {
                    ToastUtils.showContextToast(this.fragment.getActivity(), "Sdcard不可用");
                }
        }

        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
    }
}
