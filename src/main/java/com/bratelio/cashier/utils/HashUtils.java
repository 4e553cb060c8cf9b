/*
 * Computes MD5 digests of strings as hex text.
 */
package com.bratelio.cashier.utils;

import java.security.MessageDigest;

/**
 * 摘要工具类
 */
public class HashUtils {

    /**
     * 32位小写十六进制 MD5
     */
    public static String md5(String s) {
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign extension, so each byte gives exactly two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            // Any failure, including a null input, gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * 设备唯一标识用的摘要
     */
    public static String hash(String s) {
        return md5(s);
    }
}
