/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and passes ciphertext as
 * Base64 text. Both methods derive the key and set the IV the same way, so decrypt reverses
 * encrypt only when given the same key string.
 */
package com.zalrerix.lelink2.util;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    private static String keySuffix = "KEY_SUFFIX";

    // initialization vector
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };


    /**
     * des加密
     */
    public static String encrypt(String plainText, String key) throws Exception {
        // A fixed suffix is appended to the key and the result is cut to 8 characters. Characters
        // after the eighth are ignored, so keys that share their first 8 characters act the same.
        String newKey = key + keySuffix;
        newKey = newKey.substring(0, 8);
        // using DES in CBC mode
        AlgorithmParameterSpec aps = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(newKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, aps);
        byte[] encrypted =  cipher.doFinal(plainText.getBytes());
        LogUtil.warn("encode:", Base64.encodeToString(encrypted,Base64.DEFAULT));
        // DEFAULT encoding inserts line breaks, which Base64.decode with DEFAULT accepts.
        return Base64.encodeToString(encrypted,Base64.DEFAULT);
    }

    /**
     * des解密
     */
    public static String decrypt(String encryptText, String key)
            throws Exception {
        String newKey = key + keySuffix;
        newKey = newKey.substring(0, 8);
        byte[] encrypted = Base64.decode(encryptText,Base64.DEFAULT);
        AlgorithmParameterSpec aps = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(newKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, aps);
        byte[] result = cipher
                .doFinal(encrypted);

        // The bytes are turned into text with the platform default charset, the same one getBytes
        // used when encrypting.
        return new String(result);
    }

}
