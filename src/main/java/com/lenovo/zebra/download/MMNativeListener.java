/*
 * Callback interface through which a native layer hands an Android Message to Java code.
 */
package com.lenovo.zebra.download;

import android.os.Message;

public interface MMNativeListener {
    public void onCallback(Message message);
}
