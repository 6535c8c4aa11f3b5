/*
 * A callback through which a download reports failure with an error message.
 */
package com.zalrerix.lelink2.more;

public interface DownloadFileCallback {

    void downloadError(String errorMessage);
}
