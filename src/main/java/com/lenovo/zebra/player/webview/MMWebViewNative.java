/*
 * Holds one lazily created instance whose only operation, handleContent, is a JNI-bound native
 * method taking a WebView and a parameter string.
 */
package com.lenovo.zebra.player.webview;

import android.webkit.WebView;

public final class MMWebViewNative {

    private static final String TAG = "MMWebViewNative";
    private static MMWebViewNative INSTANCE = null;

    /**
     * Constructor
     */
    private MMWebViewNative() {
    }

    /**
     * static method of getInstance
     * 
     * @return MMWebViewNative
     */
    public static MMWebViewNative getInstance() {
        // The instance is made on the first call and reused while the field stays set.
        if (INSTANCE == null) {
            synchronized (MMWebViewNative.class) {
                INSTANCE = new MMWebViewNative();
            }
        }
        return INSTANCE;
    }

    public native void handleContent(WebView view, String params);

}
