/*
 * Encrypts and decrypts strings with Triple DES (DESede) plus Base64, deriving the key on every
 * call from an MD5 digest of two fixed strings. encrypt3DES turns text into bytes, encrypts them
 * and Base64-encodes the result, and decrypt3DES undoes those steps in reverse order. Both return
 * null on any failure.
 */
package com.bratelio.cashier.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    /**
     * MD5 gives 16 bytes, and their NO_WRAP Base64 form is 24 ASCII characters, so key.getBytes()
     * yields the 24 bytes a DESede key needs. Returns null if hashing fails.
     */
    private static String mD5(String a, String b) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update((a + b).getBytes("UTF-8"));
            return new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 3des解密+Base64解码
     *
     * @param context
     * @return
     */
    public static String decrypt3DES(String context) {
        try {
            // If mD5 returned null, key.getBytes() throws inside the try, so the method returns
            // null.
            String key = mD5("KEY_PART_PLACEHOLDER", "SALT_PLACEHOLDER");
            byte[] context1 = Base64.decode(context.getBytes("utf-8"), Base64.NO_WRAP);
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DESede");
            // No mode or padding is named, so the provider's default DESede transformation
            // applies; encrypt3DES resolves the same name.
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(context1));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 3des加密+base64编码
     * @param context
     * @return
     */
    public static String encrypt3DES(String context) {
        try {
            String key = mD5("KEY_PART_PLACEHOLDER", "SALT_PLACEHOLDER");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Text is turned into bytes with the platform default charset, and decrypt3DES
            // rebuilds the text the same way.
            byte[] context1 = cipher.doFinal(context.getBytes());
            return new String(Base64.encode(context1, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }
}
