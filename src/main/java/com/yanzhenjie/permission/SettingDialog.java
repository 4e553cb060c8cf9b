/*
 * Builds a non-cancelable AlertDialog whose positive button runs SettingService.execute() and
 * whose negative button runs its cancel(). Title, message and button labels are set through
 * setters that return this, so a caller chains them and ends with show(). The positive button
 * always keeps the shared listener, while a negative button given through setNegativeButton
 * replaces the one set in the constructor.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * <p>权限被拒绝后引导用户去设置页授权的对话框。</p>
 * */
public class SettingDialog {
    
    private AlertDialog.Builder builder;
    private SettingService settingService;
    
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button other than the positive one cancels; this covers the negative button only
            // while it still uses this listener.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                settingService.execute();
            } else {
                settingService.cancel();
            }
        }
    };
    
    /**
     * No title or message is set here, so unless setTitle and setMessage are called the dialog
     * shows only its two buttons.
     */
    SettingDialog(@NonNull Context context, @NonNull SettingService settingService) {
        this.settingService = settingService;
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton("去设置", clickListener)
                .setNegativeButton("取消", clickListener);
    }
    
    /**
     * <p>标题。</p>
     * */
    @NonNull
    public SettingDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }
    
    /**
     * <p>内容。</p>
     * */
    @NonNull
    public SettingDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }
    
    /**
     * <p>取消按钮，点击时只回调传入的监听。</p>
     * */
    @NonNull
    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }
    
    /**
     * <p>去设置按钮。</p>
     * */
    @NonNull
    public SettingDialog setPositiveButton(String text) {
        // Only the label changes; the click still goes to the shared listener, which calls
        // execute().
        builder.setPositiveButton(text, clickListener);
        return this;
    }
    
    public void show() {
        builder.show();
    }
    
}
