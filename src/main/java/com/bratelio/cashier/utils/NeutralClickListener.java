/*
 * Click handler that reports which value 2 with the wrapped AlertDialog to a DialogInterface
 * listener and records the click. It leaves the dialog open, so closing it is up to the listener.
 */
package com.bratelio.cashier.utils;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class NeutralClickListener implements View.OnClickListener {
    final DialogInterface.OnClickListener listener;

    final AlertDialog dialog;
    NeutralClickListener(DialogInterface.OnClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The listener is called without a null check, so it must be set.
        listener.onClick(dialog, 2);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
