/*
 * Shows short toasts through the application object from Applict.inst(), keeping at most one on
 * screen. Every show method first calls dismissToast, which cancels and forgets the toast in the
 * static currentToast before the new one is stored there. All methods centre the toast, and
 * showViewToast replaces the standard look with the view_toast layout.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;

public class ToastUtils {
    private static Toast currentToast;

    /**
     * 关闭Toast
     */
    public static void dismissToast() {
        if (currentToast != null) {
            currentToast.cancel();
            // Clearing the field after cancel means a second dismiss, or the next show, finds
            // nothing left to cancel.
            currentToast = null;
        }
    }

    /**
     * 自定义view Toast
     *
     * @param msg
     */
    public static void showViewToast(String msg) {
        dismissToast();
        currentToast = Toast.makeText(Applict.inst(), msg, Toast.LENGTH_SHORT);
        // The layout is inflated with no parent and its tv_msg text is set to the message; setView
        // then shows this view in place of the standard text.
        View bigToastView = View.inflate(Applict.inst(), R.layout.view_toast, null);
        TextView tvMsg = bigToastView.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.setView(bigToastView);
        currentToast.show();
    }


    /**
     * 居中显示的文字 Toast，context 参数未使用
     *
     * @param context
     * @param msg
     */
    public static void showContextToast(Context context, String msg) {
        dismissToast();
        currentToast = Toast.makeText(Applict.inst(), msg, Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    /**
     * 居中显示的文字 Toast
     *
     * @param msg
     */
    public static void showCenterToast(String msg) {
        // The body is the same as showContextToast, showTextToast and showSimpleToast; the four
        // differ only in name and parameters.
        dismissToast();
        currentToast = Toast.makeText(Applict.inst(), msg, Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();

    }

    /**
     * 居中显示的文字 Toast
     *
     * @param msg
     */
    public static void showTextToast(String msg) {
        dismissToast();
        currentToast = Toast.makeText(Applict.inst(), msg, Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    /**
     * 简单的toast
     *
     * @param s
     */
    public static void showSimpleToast(String s) {
        dismissToast();
        currentToast = Toast.makeText(Applict.inst(), s, Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }
}
