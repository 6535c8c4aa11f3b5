/*
 * Callback that receives a finished download's result code, bean and file path.
 */
package com.zalrerix.lelink2.download;

import com.h3c.DownloadEngine.entity.DownloadBean;

public interface DownloadListener {
	public void onDownloadFinished(int result, DownloadBean bean, String file);
}
