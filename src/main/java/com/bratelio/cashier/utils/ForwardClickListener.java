/*
 * Click handler that hands the clicked view to a wrapped View listener, then dismisses the wrapped
 * AlertDialog and records the click with the SensorsData tracker.
 */
package com.bratelio.cashier.utils;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class ForwardClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final View.OnClickListener listener;
    ForwardClickListener(View.OnClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // There is no null check here, so the listener must be non-null.
        listener.onClick(v);
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
