/*
 * Configures the download engine by writing its shared static settings. It sets the context at
 * construction, a maximum task count clamped to 0 through 3, and a network type of 0 or 1.
 */
package com.zalrerix.lelink2.download;

import android.content.Context;

import com.h3c.DownloadEngine.common.EngineVariable;

/**
 * 说明 ：本功能类用于实现对视频文件下载进行管理
 * <p/>
 * 设置同时下载的最大任务数量和下载的网络环境。
 */
public class LVVideoDownloadManager {

	private static LVVideoDownloadManager dm = null;

	/**
	 * Creates the shared instance on the first call. Later calls return that instance and do not
	 * store the context passed to them.
	 */
	public static LVVideoDownloadManager getInstance(Context context) {
		if (dm == null) {
			dm = new LVVideoDownloadManager(context);
		}

		return dm;
	}

	public LVVideoDownloadManager(Context context) {
		EngineVariable.g_Context = context;
	}

	/**
	 * 设置同时下载的最大任务数量
	 */
	public void setMaxTaskCount(int count) {
		// Clamps the count into 0..3: for example, 5 stores 3, -1 stores 0 and 2 stores 2.
		if (count > 3) {
			EngineVariable.MAX_TASK_COUNT = 3;
		} else if (count < 0) {
			EngineVariable.MAX_TASK_COUNT = 0;
		} else {
			EngineVariable.MAX_TASK_COUNT = count;
		}
	}

	/**
	 * 设置下载的网络环境
	 *
	 * @param networkType 0 或 1，其他值按 0 处理
	 */
	public void setDownloadNetwork(int networkType) {

		switch (networkType) {
		case 0:
			EngineVariable.SUPPORT_NETWORK_TYPE = 0;
			break;

		case 1:
			EngineVariable.SUPPORT_NETWORK_TYPE = 1;
			break;

		default:
			EngineVariable.SUPPORT_NETWORK_TYPE = 0;
			break;
		}
	}

	/**
	 * 添加下载任务
	 */
	public void addDownloadTask(String camera_id, String camera_name, String url) {

	}

	/**
	 * 删除下载任务
	 */
	public void deleteDownloadTask() {

	}

	/**
	 * 暂停下载任务
	 */
	public void pauseDownloadTask() {

	}

	/**
	 * 获取下载任务
	 */
	public void getDownloadTasks() {

	}

	/**
	 * 获取下载完成的任务
	 */
	public void getCompleteDownlaodTasks() {

	}
}
