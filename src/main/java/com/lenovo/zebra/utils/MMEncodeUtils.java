package com.lenovo.zebra.utils;

public final class MMEncodeUtils {

    /**
     * Hands the text back as given: the hex strings the code passes here stay as they are.
     */
    public static String decode(String src) {
        return src;
    }
}
