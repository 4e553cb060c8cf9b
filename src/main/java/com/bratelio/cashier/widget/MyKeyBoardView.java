/*
 * Builds a 4-row, 3-column keypad in code from a label array, each row a horizontal LinearLayout
 * of equally weighted keys, with 1 dp gaps that let the grey background show as lines. Every
 * non-blank key gets a click listener that forwards its key code and label to the single
 * registered OnKeyPressListener.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字键盘：1-9、0 和删除键；数字键的键码是字符的 ASCII 码，删除键是 -10（见 KeyMapper）
 */
public class MyKeyBoardView extends LinearLayout {

    public static final int KEYCODE_DELETE = -10;

    public interface OnKeyPressListener {
        void onKeyPress(int keyCode, CharSequence label);
    }

    private OnKeyPressListener keyPressListener;

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFE5E5E5);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        int gap = dp(1);
        int keyHeight = dp(50);
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // Every third label starts a new row, so the 12 labels give 4 rows of 3 and row is
            // never null when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
                rowParams.topMargin = gap;
                addView(row, rowParams);
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            key.setTextColor(0xFF333333);
            key.setBackgroundColor(Color.WHITE);
            key.setText(labels[i]);
            LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Only the first key in a row has no left margin, so gaps appear just between keys.
            if (i % 3 != 0) {
                keyParams.leftMargin = gap;
            }
            row.addView(key, keyParams);
            // The blank slot left of 0 keeps the grid aligned but gets no click listener.
            if (labels[i].length() == 0) {
                continue;
            }
            // Single-character labels use their char value as the code, e.g. "7" gives 55; the
            // two-character delete label gets KEYCODE_DELETE.
            int keyCode = labels[i].length() == 1 ? labels[i].charAt(0) : KEYCODE_DELETE;
            key.setOnClickListener(v -> {
                if (keyPressListener != null) {
                    // The listener is read at click time, so one set after construction still
                    // receives presses.
                    keyPressListener.onKeyPress(keyCode, key.getText());
                }
            });
        }
    }

    public void setOnKeyPressListener(OnKeyPressListener listener) {
        this.keyPressListener = listener;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
