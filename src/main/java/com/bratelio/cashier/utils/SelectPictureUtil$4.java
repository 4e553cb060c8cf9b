package com.bratelio.cashier.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class SelectPictureUtil$4 implements DialogInterface.OnClickListener {
    final Activity activity;
    final Uri photoUri;

    SelectPictureUtil$4(Activity activity, Uri photoUri) {
        this.activity = activity;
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
                this.activity.startActivityForResult(pickIntent, 10000);
                break;
            case 1:
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (StorageUtils.isSdCardMounted()) {
                    captureIntent.putExtra("output", this.photoUri);
                    this.activity.startActivityForResult(captureIntent, 10001);
                } else {
                    ToastUtils.showContextToast(this.activity, "Sdcard不可用");
                }
        }

        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
    }
}
