/*
 * Shows a two-item chooser dialog that starts either the system image picker or the camera, with
 * one overload launching from a Fragment and one from an Activity so the result returns to that
 * caller's onActivityResult. Both overloads build the same dialog: a cancel button, the items from
 * ITEMS, and a click handler that maps the tapped position to an intent. The camera branch starts
 * only when external storage is mounted and otherwise shows a toast. Every click, including
 * cancel, is reported to the tracking helper after it has been handled.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 选择图片：相册（请求码10000）或拍照（请求码10001，照片写入photoUri），结果在调用方的onActivityResult中处理
 */
public class SelectPictureUtil {
    /**
     * Order matters: position 0 is the gallery and position 1 is the camera in the switch below.
     */
    private static final String[] ITEMS = {"从相册选择", "拍照"};

    /**
     * The fragment must be attached, since its activity is the context of both the dialog and the
     * toast; photoUri is only used by the camera item.
     */
    public static void showDialog(final Fragment fragment, final Uri photoUri) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("选择图片")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
                    }
                })
                .setItems(ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's position in ITEMS; the camera case has no
                        // break but is the last case, so nothing falls through.
                        switch(which) {
                            case 0:
                                Intent pickIntent = new Intent();
                                pickIntent.setType("image/*");
                                pickIntent.setAction("android.intent.action.GET_CONTENT");
                                fragment.startActivityForResult(pickIntent, 10000);
                                break;
                            case 1:
                                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                if (StorageUtils.isSdCardMounted()) {
                                    // The "output" extra makes the camera write the full-size
                                    // photo to photoUri instead of returning a thumbnail, so the
                                    // caller reads the picture from that Uri.
                                    captureIntent.putExtra("output", photoUri);
                                    fragment.startActivityForResult(captureIntent, 10001);
                                } else {
                                    ToastUtils.showContextToast(fragment.getActivity(), "Sdcard不可用");
                                }
                        }

                        // Runs after the switch, so tracking happens whether an intent was started
                        // or the storage toast was shown.
                        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
                    }
                })
                .show();
    }

    /**
     * Same dialog as the Fragment overload, but the activity is the dialog context and receives
     * the result.
     */
    public static void showDialog(final Activity activity, final Uri photoUri) {
        new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
                    }
                })
                .setItems(ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                Intent pickIntent = new Intent();
                                pickIntent.setType("image/*");
                                pickIntent.setAction("android.intent.action.GET_CONTENT");
                                activity.startActivityForResult(pickIntent, 10000);
                                break;
                            case 1:
                                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                if (StorageUtils.isSdCardMounted()) {
                                    captureIntent.putExtra("output", photoUri);
                                    activity.startActivityForResult(captureIntent, 10001);
                                } else {
                                    ToastUtils.showContextToast(activity, "Sdcard不可用");
                                }
                        }

                        SensorsDataAutoTrackHelper.trackDialog( dialog,which);
                    }
                })
                .show();
    }
}
