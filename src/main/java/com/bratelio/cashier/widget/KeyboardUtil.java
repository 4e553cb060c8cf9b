/*
 * Connects a MyKeyBoardView to a PwdInputView: each key press is translated through KeyMapper and
 * passed to the input view's onKeyDown.
 */
package com.bratelio.cashier.widget;

import android.app.Activity;

/**
 * 把自定义数字键盘的按键交给密码输入框
 */
public class KeyboardUtil {

    public interface OnKeyListener {
        void onKey(CharSequence key);
    }

    private final MyKeyBoardView keyboardView;

    public KeyboardUtil(Activity activity, MyKeyBoardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    /**
     * 每次按键先通知 listener（清掉上一次的错误提示），再交给输入框
     */
    public void bindKeyListener(PwdInputView inputView, OnKeyListener listener) {
        // Calling this again replaces the earlier binding, since the keyboard holds one listener;
        // the passed listener may be null.
        keyboardView.setOnKeyPressListener((keyCode, label) -> {
            if (listener != null) {
                listener.onKey(label);
            }
            inputView.onKeyDown(KeyMapper.getKey(keyCode));
        });
    }
}
