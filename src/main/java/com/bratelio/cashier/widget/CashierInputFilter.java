package com.bratelio.cashier.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Amount filter for a text field that takes only digits and one '.', limits the digits after the
 * point to POINTER_LENGTH and the value to MAX_VALUE. Returning "" drops the new input.
 */
public class CashierInputFilter implements InputFilter {
    Pattern mPattern;
    private static final String POINTER = ".";
    private static final String TWOZERO = "00";
    private static final String ZERO = "0";

    private int MAX_VALUE = Integer.MAX_VALUE;
    private int POINTER_LENGTH = 2;


    /**
     *      要用的正则表达式
     */
    public CashierInputFilter() {
        mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");
    }

    public CashierInputFilter(int maxValue, int pointerLength) {
        POINTER_LENGTH = pointerLength;
        MAX_VALUE = maxValue;
        /**
         *      要用的正则表达式
         */
        mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");
    }

    public CashierInputFilter(int pointerLength) {
        POINTER_LENGTH = pointerLength;
        /**
         *      要用的正则表达式
         */
        mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");
    }

    /**
     * @param source  新输入的字符串
     * @param start 新输入的字符串起始下标
     * @param end 新输入的字符串终点下标
     * @param dest              输入之前文本框内容
     * @param dstart            原内容起始坐标
     * @param dend              原内容终点坐标
     * @return 替换本次输入的内容
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();//输入内容
        String destText = dest.toString();//已有内容
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = mPattern.matcher(source);
        if (destText.contains(POINTER)) {//有小数点
            /*只能输入数字 和POINTER*/
            if (!matcher.matches()) {
                return "";
            }
            //已经存在小数点的情况下，不能够再次输入小数点
            if (sourceText.contains(POINTER)) {
                return "";
            }

            int index = destText.indexOf(POINTER);
            // Counts the characters from the point to the end of the text the edit would give, when
            // the edit lies after the point. With POINTER_LENGTH 2: "4" after "12.3" gives 2, so
            // the edit is accepted; "5" after "12.34" or "45" after "12.3" gives 3, so it is
            // refused.
            int len = dstart > index ? destText.length() - index - (dend - dstart) + sourceText.length() - 1 : 0;
            //如果小数位数超过规定的位数，就不继续输入了
            if (len > POINTER_LENGTH) {
                // Returning the text being replaced leaves the field unchanged.
                CharSequence newText = dest.subSequence(dstart, dend);
                return newText;
            }
        } else {//无小数点
            /*只能输入数字 和POINTER*/
            if (!matcher.matches()) {
                return "";
            }
            //内容为空时不能先输入小数点
            if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) {
                return "";
            }
            // After "0" or "00" only a point may follow, so values like "05" cannot form.
            if (!POINTER.equals(source.toString()) && ZERO.equals(destText)){
                return "";
            }
            if (!POINTER.equals(source.toString()) && TWOZERO.equals(destText)){
                return "";
            }
            // A "00" at the start of a field with no point becomes a single "0".
            if (source.toString().equals(TWOZERO) && dstart == 0){
                return ZERO;
            }
        }

        // Compares the value as if the input were appended at the end of dest; anything over
        // MAX_VALUE leaves the field unchanged.
        if (Double.parseDouble(destText + sourceText) > MAX_VALUE) {
            CharSequence newText = dest.subSequence(dstart, dend);
            return newText;
        }
        // The new input takes the place of the replaced text.
        return sourceText;
    }
}
