/*
 * Encrypts text with an RSA public key, first decoding an X.509 Base64 key when one is given as a
 * string. The UTF-8 bytes are split into PKCS#1 blocks, and the ciphertext blocks are joined and
 * Base64-encoded.
 */
package com.bratelio.cashier.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static String encryptWithBase64Key(String plainText, String base64Key)
            throws Exception {
        byte[] keyBytes = Base64.decode(base64Key, Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

        return encryptChunked(plainText, (RSAPublicKey) key);
    }

    /**
     * 按 RSA/ECB/PKCS1Padding 分段加密
     */
    public static String encryptChunked(String plainText, RSAPublicKey key) throws Exception {
        byte[] data = plainText.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        int keyBytes = key.getModulus().bitLength() / 8;
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key gives 256-byte blocks that hold at
        // most 245 input bytes.
        int maxBlock = keyBytes - 11;
        int inputLen = data.length;
        int offset = 0;

        // Ceiling division: 500 bytes need 3 blocks and 768 output bytes. Empty input still yields
        // one block, since (0-1)/245 truncates to 0.
        int blocks = (inputLen - 1) / maxBlock + 1;
        byte[] out = new byte[blocks * keyBytes];
        int outOffset = 0;

        for (int i = 0; i < blocks; i++) {
            if (i < blocks - 1) {
                outOffset += cipher.doFinal(data, offset, maxBlock, out, outOffset);
                offset += maxBlock;
            } else {
                int len = inputLen - offset;
                cipher.doFinal(data, offset, len, out, outOffset);
            }
        }

        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
