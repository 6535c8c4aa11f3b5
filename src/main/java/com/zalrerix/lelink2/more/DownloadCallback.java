/*
 * Lets a downloader report a failure message to its caller.
 */
package com.zalrerix.lelink2.more;

public interface DownloadCallback {
	
	void onError(String error);
}
