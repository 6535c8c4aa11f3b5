/*
 * Declares one callback method taking an int status, a DownloadBean and a message string.
 */
package com.zalrerix.lelink2.download;

import com.h3c.DownloadEngine.entity.DownloadBean;

public interface DownloadEngineCallback {
    void callbackWhenDownloadTaskListener(int status, DownloadBean bean, String message);
}
