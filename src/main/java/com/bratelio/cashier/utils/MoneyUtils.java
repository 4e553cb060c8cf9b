/*
 * Parses and formats money strings with BigDecimal, rounding half-up. formatWan and formatWanOrRaw
 * build on parseAmount to show amounts of 10000 or more in 万.
 */
package com.bratelio.cashier.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 金额相关的计算工具
 *
 */
public class MoneyUtils {

    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        return a.subtract(b);
    }

    public static BigDecimal parseAmount(String s) {
        // Zero-like input returns ZERO at scale 0, so it prints "0" and not "0.00". Other input is
        // rounded to two places, so "1.005" becomes 1.01, and non-numeric text throws
        // NumberFormatException.
        if (TextUtils.isEmpty(s) || s.equals("0") || s.equals("0.0")) {
            return BigDecimal.ZERO;
        } else {
            return new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    public static String formatWan(String totalAmt) {
        if (TextUtils.isEmpty(totalAmt)) {
            return "";
        }

        BigDecimal b = parseAmount(totalAmt);
        BigDecimal b1 = parseAmount("10000");
        if (b.compareTo(b1) >= 0) {
            // "123456" gives 12.3456, rounded to "12.35万". Smaller amounts print with two places,
            // so "12.3" becomes "12.30".
            return b.divide(b1, 2, BigDecimal.ROUND_HALF_UP).toString() + "万";
        }
        return b.toString();
    }

    public static String formatWanOrRaw(String totalAmt) {
        if (TextUtils.isEmpty(totalAmt)) {
            return "";
        }

        BigDecimal b = parseAmount(totalAmt);
        BigDecimal b1 = parseAmount("10000");
        if (b.compareTo(b1) >= 0) {
            return b.divide(b1, 2, BigDecimal.ROUND_HALF_UP).toString() + "万";
        } else {
            // Below 10000, the caller's original text is returned without parsing.
            return totalAmt;
        }
    }

    public static String formatScale(int scale, String amt) {
        if (TextUtils.isEmpty(amt) || amt.equals("0") || amt.equals("0.0")) {
            return "0.00";
        }

        return new BigDecimal(amt).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }
}
