/*
 * Shows a six-slot PIN entry box: each digit key fills the next slot with a black dot, delete
 * empties the last filled slot, and once every slot is filled the registered listener receives the
 * entered digits. The constructors build the slots through init, with thin grey dividers between
 * neighbours. Key presses arrive through onKeyDown, which routes to add or del. curPwd is the
 * shared state, and its length always equals the number of filled slots.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.infs.KeyType;

import java.util.ArrayList;
import java.util.List;

public class PwdInputView extends LinearLayout {

    private ImageView[] items;
    private String curPwd = "";
    private float scale;
    /**
     * Only these ten digit keys are accepted by onKeyDown; any other key apart from delete is
     * ignored.
     */
    private static final List<KeyType> validKeys = new ArrayList<>();

    static {
        validKeys.add(KeyType.KEY_NUM_0);
        validKeys.add(KeyType.KEY_NUM_1);
        validKeys.add(KeyType.KEY_NUM_2);
        validKeys.add(KeyType.KEY_NUM_3);
        validKeys.add(KeyType.KEY_NUM_4);
        validKeys.add(KeyType.KEY_NUM_5);
        validKeys.add(KeyType.KEY_NUM_6);
        validKeys.add(KeyType.KEY_NUM_7);
        validKeys.add(KeyType.KEY_NUM_8);
        validKeys.add(KeyType.KEY_NUM_9);
    }

    private void add(String val) {
        // Once all slots are full, further digits are dropped, so the listener fires on the digit
        // that fills the last slot.
        if (curPwd.length() >= items.length) return;
        curPwd += val;
        int len = curPwd.length();
        for (int i = 0; i < len; i++) {
            items[i].setImageResource(R.drawable.circle_black);
        }
        if (listener != null && len >= items.length) {
            listener.onPasswordComplete(curPwd);
        }
    }

    private void del() {
        int len = curPwd.length();
        if (len == 0) return;
        // Only the last slot's image is reset; the listener is not notified of deletions.
        items[len - 1].setImageResource(R.color.transparent);
        curPwd = curPwd.substring(0, len - 1);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to nearest; for example 10 dp at density 1.5 gives (int)
        // 15.5 = 15.
        return (int) (value * scale + 0.5f);
    }


    private void init(Context context) {
        setBackground(getResources().getDrawable(R.drawable.shape_bg_input_pwd));
        int count = 6;
        items = new ImageView[count];
        scale = getResources().getDisplayMetrics().density;
        LayoutParams layoutParams = new LayoutParams(dp(10), dp(10));
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(layoutParams);
            addView(view);
            items[i] = view;
            // 在相邻两个密码位之间添加分隔线
            if (i != count - 1) {
                view = new ImageView(context);
                // Dividers are not stored in items, so indices in items map to slots only, not to
                // child positions.
                LayoutParams lp = new LayoutParams(dp(1), LayoutParams.MATCH_PARENT);
                lp.topMargin = dp(1);
                lp.bottomMargin = dp(1);
                view.setLayoutParams(lp);
                view.setBackgroundColor(context.getResources().getColor(R.color.e5e5e5));
                addView(view);
            }
        }
    }

    public void clear() {
        curPwd = "";
        for (int i = 0; i < items.length; i++) {
            items[i].setImageResource(R.color.transparent);
        }
    }

    /**
     * Always returns false, so callers can't use the result to know whether the key was consumed.
     */
    public boolean onKeyDown(KeyType key) {
        if (key == KeyType.KEY_DELETE) {
            del();
        } else if (validKeys.contains(key)) {
            add(key.getValue());
        }
        return false;
    }

    public PwdInputView(Context context) {
        super(context);
        init(context);
    }

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PwdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private PasswordListener listener;

    public void setOnPwdListener(PasswordListener listener) {
        this.listener = listener;
    }

    public interface PasswordListener {
        void onPasswordComplete(String arg);
    }
}
