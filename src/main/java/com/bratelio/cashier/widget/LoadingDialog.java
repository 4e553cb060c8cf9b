/*
 * Builds a loading dialog entirely in code: a horizontal row holding an indeterminate spinner
 * followed by a text label, padded on all sides and set as the dialog's view in the constructor.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.generic_oem.cashier.R;

/**
 * 加载中的转圈对话框
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme);
        // The 20 dp value is converted to pixels once and reused for the outer padding and the gap
        // before the label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);
        setView(content);
    }
}
