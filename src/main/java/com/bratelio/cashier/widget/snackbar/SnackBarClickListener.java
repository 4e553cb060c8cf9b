/*
 * Forwards each click to the wrapped listener with the same view; the listener is never
 * null-checked, so a null one makes onClick throw.
 */
package com.bratelio.cashier.widget.snackbar;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class SnackBarClickListener implements View.OnClickListener {
    TopSnackBar bar;
    final View.OnClickListener listener;

    SnackBarClickListener(TopSnackBar bar, View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        this.listener.onClick(view);
    }

}
