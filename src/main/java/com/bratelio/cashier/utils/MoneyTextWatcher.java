/*
 * Keeps an EditText's text in a money shape while the user types and reports every change to a
 * callback. Each step in onTextChanged rewrites the view with setText and moves the cursor to the
 * end. It trims overlong text and extra fraction digits, turns a lone "." into "0." and collapses
 * a leading zero that is not followed by a dot. afterTextChanged can clear a lone "0" and then
 * passes the text and view id on. Settings are set through chainable setters.
 */
package com.bratelio.cashier.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import callback.EditTextCallback;

public class MoneyTextWatcher implements TextWatcher {

    private EditText editText;
    private EditTextCallback mEditextCallBackInf;
    /**
     * Maximum number of digits kept after the decimal point.
     */
    private int digits = 2;
    private int rxBusCode;
    /**
     * The whole text, dot included, may be at most integerLength + 1 characters long.
     */
    private int integerLength = 100;
    private boolean isFirstZeroDisable = true;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int i1, int i2) {
        if (editText != null) {
            // With the default 100, a 102-character text is cut to its first 101 characters, and
            // setText runs this watcher again on the shorter text.
            if (s.length() > integerLength + 1) {
                s = s.toString().substring(0, (integerLength + 1));
                editText.setText(s);
                editText.setSelection(editText.getText().length());
            }
        } else if (editText != null) {
            if (s.length() > integerLength) {
                s = s.toString().substring(0, integerLength);
                editText.setText(s);
                editText.setSelection(editText.getText().length());
            }
        }

        //小数点后最多保留digits位
        if (editText != null && s.toString().contains(".")) {
            // Counts the characters after the dot: "12.345" gives 6 - 1 - 2 = 3, which is above 2
            // digits, so the text is cut to "12.34".
            if ((s.length() - 1 - s.toString().indexOf(".")) > digits) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + digits + 1);
                editText.setText(s);
                editText.setSelection(editText.getText().length());
            }
        }

        if (editText != null && s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(s.length());
        }


        // "05" becomes "0" because its second character is not a dot, while "0.5" is left as it
        // is.
        if (editText != null && s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(editText.getText().length());
            }
        }

    }


    @Override
    public void afterTextChanged(Editable editable) {
        // When isFirstZeroDisable is false, a text of exactly "0" is cleared; the default true
        // keeps it.
        if (!isFirstZeroDisable) {
            if (editable != null && editable.toString().length() == 1 && "0".equals(editable.toString())) {
                editable.clear();
            }
        }
        if (editText != null) {
            if (mEditextCallBackInf != null) {
                LogUtils.logErrorTag("金额", editText.getText().toString());
                mEditextCallBackInf.callBackEditext(editText.getText().toString(), editText.getId());

            }
        }
    }

    public MoneyTextWatcher setIntegerLength(int integerLength) {
        this.integerLength = integerLength;
        return this;
    }

    public MoneyTextWatcher setCallBack(EditTextCallback editextCallBackInfoo) {
        mEditextCallBackInf = editextCallBackInfoo;
        return this;
    }

    public MoneyTextWatcher setFirstZeroDisable(boolean firstZeroDisable) {
        isFirstZeroDisable = firstZeroDisable;
        return this;
    }

    public MoneyTextWatcher setRxBusCode(int rxBusCode) {
        this.rxBusCode = rxBusCode;
        return this;
    }

    public MoneyTextWatcher setDigits(int digits) {
        this.digits = digits;
        return this;
    }


}
