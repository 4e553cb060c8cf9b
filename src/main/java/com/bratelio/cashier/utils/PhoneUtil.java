/*
 * Accepts any non-empty string of at least 11 characters as a phone number, without checking the
 * characters.
 */
package com.bratelio.cashier.utils;

import android.text.TextUtils;

public class PhoneUtil {

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return false;
        }
        return true;
    }
}
