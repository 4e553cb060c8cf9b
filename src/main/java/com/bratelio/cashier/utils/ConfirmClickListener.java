/*
 * Click handler for a dialog's confirm view. It passes the wrapped AlertDialog with which value 0
 * to an optional DialogInterface listener, then dismisses the dialog and records the click with
 * the SensorsData tracker.
 */
package com.bratelio.cashier.utils;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class ConfirmClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DialogInterface.OnClickListener listener;
    ConfirmClickListener(DialogInterface.OnClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With a null listener the report is skipped, but the dismiss still runs.
        if (listener != null) listener.onClick(dialog, 0);
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
