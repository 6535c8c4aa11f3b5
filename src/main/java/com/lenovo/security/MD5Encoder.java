/*
 * Hashes a string's UTF-8 bytes with MD5 and returns them either as raw bytes or as a hex string.
 */
package com.lenovo.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 digest of the UTF-8 bytes of src
     */
    public static byte[] encodeTobytes(String src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(src.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these cases are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 digest of src as 32 lower-case hex digits
     */
    public static String encode(String src) {
        byte[] bytes = encodeTobytes(src);
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign extension, so byte -1 (0xff) gives 'f' twice, high half first.
            hex.append(HEX_DIGITS[(b >> 4) & 0xF]).append(HEX_DIGITS[b & 0xF]);
        }
        return hex.toString();
    }
}
