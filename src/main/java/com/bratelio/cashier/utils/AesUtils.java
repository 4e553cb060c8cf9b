/*
 * Encrypts UTF-8 text with AES, keyed directly by the bytes of a caller-supplied string, and
 * returns the ciphertext either as raw bytes or as Base64.
 */
package com.bratelio.cashier.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static String encrypt(String src, String key) throws Exception {
        return toBase64(encryptBytes(src, key));
    }

    public static byte[] encryptBytes(String src, String key) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's bytes become the AES key as they are, so they must be 16, 24 or 32
        // bytes long or init throws.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] encrypt = cipher.doFinal(src.getBytes("utf-8"));
        return encrypt;
    }

    public static String toBase64(byte[] bytes) {
        String encoder = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encoder;
    }

}
