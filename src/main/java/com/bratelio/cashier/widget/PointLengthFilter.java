/*
 * Limits how many digits can be typed after the decimal point in a text field. When an edit lands
 * after an existing dot, the incoming text is cut from its end so the fractional part stays within
 * the configured count.
 */
package com.bratelio.cashier.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class PointLengthFilter implements InputFilter {
    // 要控制的小数位数（保留的位数）
    private int DECIMAL_DIGITS = 2;

    public PointLengthFilter(int decimalDigits) {
        super();
        this.DECIMAL_DIGITS = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


        if ("".equals(source.toString())) {// 删除等特殊字符，直接返回
            return null;
        }
        String dStr = dest.toString();
        int dotIndex = dStr.indexOf('.');
        // Only edits placed after an existing dot are checked, so typing in the integer part or
        // inserting the first dot passes unchanged.
        if (dotIndex >= 0 && dstart > dotIndex) {
            String dotValue = dStr.substring(dotIndex + 1);
            // With 2 digits and dest "1.23", diff is 2 - 0 + 1 - 2 = 1, so a one-character insert is
            // trimmed to nothing; "1.2" gives 0 and passes.
            int diff = dotValue.length() - (dend - dstart) + (end - start) - DECIMAL_DIGITS;
            if (diff > 0) {
                return source.subSequence(start, end - diff);
            }
        }

        return null;
    }
}
