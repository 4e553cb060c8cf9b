/*
 * Shows a dialog asking the user to allow the permission again and sends its two buttons to a
 * Rationale: the positive button resumes the request and the negative one cancels it. The dialog
 * is built as not cancelable, so back presses and outside taps cannot close it without one of the
 * two choices.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * <p>再次申请前向用户说明的对话框：继续则申请权限，取消则按被拒绝回调。</p>
 * */
public class RationaleDialog {
    
    private AlertDialog.Builder builder;
    private Rationale rationale;
    
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons share this listener, so the button id picks the path; anything other
            // than the positive button goes to cancel().
            if (which == DialogInterface.BUTTON_POSITIVE) {
                rationale.resume();
            } else {
                rationale.cancel();
            }
        }
    };
    
    RationaleDialog(@NonNull Context context, @NonNull Rationale rationale) {
        this.rationale = rationale;
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限已被拒绝")
                .setMessage("您已经拒绝过我们申请授权，请您同意授权，否则功能无法正常使用！")
                .setPositiveButton("继续", clickListener)
                .setNegativeButton("取消", clickListener);
    }
    
    /**
     * Builder.show() creates a new dialog from the same builder on each call.
     */
    public void show() {
        builder.show();
    }
    
}
