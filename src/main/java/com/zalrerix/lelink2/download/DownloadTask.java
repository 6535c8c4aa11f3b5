/*
 * Downloads one file over HTTP by splitting it into byte-range segments. Each segment is a cloned
 * DownloadBean fetched by its own DownloadThread into the shared target file at that segment's
 * offset. Construction either restores the segments stored in EngineDBOperator for the URL or
 * builds new ones; when the total size is unknown, a background thread asks the server for it
 * before the state becomes ready. startDownload prepares the target and icon files, makes sure the
 * size is known, and starts a thread for each unfinished segment. Threads add bytes to both their
 * segment and the shared bean, store per-thread counts, and stop once state shows pause, network
 * warning, cancel or error.
 */
package com.zalrerix.lelink2.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.h3c.DownloadEngine.common.DownloaderErrorException;
import com.h3c.DownloadEngine.common.EngineUtil;
import com.h3c.DownloadEngine.common.EngineVariable;
import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.h3c.DownloadEngine.entity.DownloadBean;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask {

	private static final String TAG = "Lelink2.LVClipDownloadService";

	/**
	 * The field state starts at -1, which equals STATE_INIT. initTaskSegments accepts only
	 * STATE_INIT, STATE_CANCELED or STATE_ERROR.
	 */
	private static final int STATE_INIT = -1;
	private static final int STATE_ERROR = -2;
	private static final int STATE_READY_START = 21;
	private static final int STATE_DOWNLOADING = 22;
	private static final int STATE_PAUSED = 23;
	private static final int STATE_NETWORK_WARNING = 24;
	private static final int STATE_CANCELED = 25;
	private static final int STATE_COMPLETED = 26;

	/**
	 * lock stops the background size fetch and startDownload's own fetch from rewriting segment
	 * bounds at the same time. progressLock guards the shared bean's currentPosition, which every
	 * DownloadThread adds to.
	 */
	private static final byte[] lock = new byte[1];
	private static final byte[] progressLock = new byte[1];
	private DownloadBean bean;
	private Context context;
	/**
	 * Stays 1 for new tasks, so one segment covers the whole file. restoreTask sets it to the
	 * stored segment count, because both the range split and the completion test assume it equals
	 * segments.size().
	 */
	private int threadCount = 1;
	private int bufferSize = 16*1024;
	/**
	 * Counts segments already complete when startDownload runs, plus threads that read to end of
	 * stream. Completion fires when it reaches threadCount.
	 */
	private int finishedCount = 0;
	private int state = -1;
	private ArrayList<DownloadBean> segments = new ArrayList<DownloadBean>(threadCount);
	
	private DownloadListener listener;
	
	private EngineDBOperator dbOperator;

	public DownloadTask(DownloadBean bean, Context context, DownloadListener listener) throws DownloaderErrorException {
	    this.bean = bean;
	    this.context = context;
	    this.listener = listener;
	    dbOperator = EngineDBOperator.getInstance(context);
		if (dbOperator == null) {
			String error = "Downloader错误,可能是EngineDBOperator为Null.";
			onError(error);
			throw new DownloaderErrorException(error);
		}
		// Stored rows for this URL mean an earlier run: restoring resumes from the saved byte
		// counts, otherwise fresh segments are built and stored.
		if(dbOperator.isHasDownloadTaskByUrl(bean.url)){//如果下载信息不为空，则恢复下载
			restoreTask(bean);
		}else{
			initTaskSegments(bean);
		}
	}

	public DownloadBean getBean() {
		return bean;
	}
	
	public int getState(){
		return state;
	}
	
	/**
	 * Example: fileSize 1000 with threadCount 3 gives segSize 333, so the ranges are 0-332 and
	 * 333-665, and the last segment takes 666-999 including the remainder. With threadCount 1 the
	 * loop is skipped and a single segment spans 0 to fileSize-1.
	 */
	private void initTaskSegments(DownloadBean bean) throws DownloaderErrorException {
		if (state != STATE_INIT
                && state != STATE_CANCELED
                && state != STATE_ERROR) {
			String error = "这个任务已经加入到数据库中了";
			onError(error);
			throw new DownloaderErrorException(error);
		}
		
		if (dbOperator == null) {
			String error = "addDownloaderInfoToDB错误，可能是EngineDBOperator为Null.";
			onError(error);
			throw new DownloaderErrorException(error);
		}
		
		long fileSize = bean.fileSize;
		
		if (segments.size() > 0) {
			segments.clear();
		}
		try {
			if (fileSize > 0) {
				// hasEnoughSpace has already reported through onError, so nothing is stored and
				// state stays STATE_ERROR.
				if (!hasEnoughSpace()) {
					return;
				}
				long startPosition = 0, endPosition = 0;
				long segSize = fileSize / threadCount;
				for (int threadId = 0; threadId < threadCount - 1; ++threadId) {
					DownloadBean bean_tmp = (DownloadBean) bean.clone();
					bean_tmp.threadId = threadId;
					startPosition = segSize * threadId;
					endPosition = segSize * (threadId + 1) - 1;
					bean_tmp.startPosition = startPosition;
					bean_tmp.endPosition = endPosition;
					segments.add(bean_tmp);
				}
				DownloadBean bean_tmp = (DownloadBean) bean.clone();
				bean_tmp.threadId = threadCount - 1;
				bean_tmp.startPosition = segSize * (threadCount - 1);
				bean_tmp.endPosition = fileSize - 1;
				segments.add(bean_tmp);
			} else {
				// Size unknown: the clones carry only a threadId, and fetchFileSizeFromNetwork
				// fills in their bounds later.
				for (int threadId = 0; threadId < threadCount - 1; ++threadId) {
					DownloadBean bean_tmp = (DownloadBean) bean.clone();
					bean_tmp.threadId = threadId;
					segments.add(bean_tmp);
				}
				DownloadBean bean_tmp = (DownloadBean) bean.clone();
				bean_tmp.threadId = threadCount - 1;
				segments.add(bean_tmp);
			}

			dbOperator.addDownloadTask(segments);

			if (bean.fileSize > 0) {
				state = STATE_READY_START;
			} else {
				// The fetch holds lock, so a startDownload that arrives meanwhile waits and then
				// finds fileSize already set instead of asking again.
				new Thread(new Runnable() {
					public void run() {
						boolean fetched;
						synchronized (lock) {
							fetched = fetchFileSizeFromNetwork(DownloadTask.this.bean);
						}
						if (fetched) {
							state = STATE_READY_START;
						}else{
						    LogUtil.error(TAG, "从网络中获取文件大小失败 1");
						}
					}
				}).start();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Total progress is the sum of the segments' currentPosition; for example, 400 and 250 give
	 * 650. fileSize is the largest segment value, since unsized segments hold 0. Each nullable
	 * metadata field comes from the first segment that has it.
	 */
	private void restoreTask(DownloadBean bean) throws DownloaderErrorException{
		if (dbOperator != null) {
			segments.clear();
			segments = dbOperator.getDownloadTaskByUrl(bean.url);
			this.bean.currentPosition=0;
			this.bean.fileSize = 0;
			threadCount = segments.size();
			for (DownloadBean tmp : segments) {
				this.bean.currentPosition += tmp.currentPosition;
				if(tmp.fileSize > this.bean.fileSize){
					this.bean.fileSize = tmp.fileSize;
				}
				if (this.bean.savePath == null && tmp.savePath != null) {
					this.bean.savePath = tmp.savePath;
				}
				if (this.bean.camera_id == null && tmp.camera_id != null) {
					this.bean.camera_id = tmp.camera_id;
				}
				if (this.bean.camera_name == null && tmp.camera_name != null) {
					this.bean.camera_name = tmp.camera_name;
				}
				if (this.bean.iconUrl == null && tmp.iconUrl != null) {
					this.bean.iconUrl = tmp.iconUrl;
				}
				if (this.bean.recorded_at == null && tmp.recorded_at != null) {
					this.bean.recorded_at = tmp.recorded_at;
				}
			}

			// The size is still unknown, so it is fetched in the background in the same way as in
			// initTaskSegments.
			if (this.bean.fileSize < 1) {
				new Thread(new Runnable() {
					public void run() {
						boolean fetched;
						synchronized (lock) {
							fetched = fetchFileSizeFromNetwork(DownloadTask.this.bean);
						}
						if (fetched) {
							state = STATE_READY_START;
						}else{
						    LogUtil.error(TAG, "从网络中获取文件大小失败 2");
						}
					}
				}).start();
			} else {
				state = STATE_READY_START;
			}
		} else {
			String error = "getDownloaderInfoFromDB Error,May be EngineDBOperator is Null.";
			onError(error);
			throw new DownloaderErrorException(error);
		}

	}

	/**
	 * The server is contacted only when the given bean has no size; otherwise the method returns
	 * true. A 200 or 206 reply's length is stored in this.bean, and the segments are split again
	 * with the same arithmetic as initTaskSegments. Every exception, including the one thrown
	 * here, becomes a reported error and a false result.
	 */
	private boolean fetchFileSizeFromNetwork(DownloadBean bean) {
		HttpURLConnection mHttpURLConnection = null;
		boolean rel = true;
		try {
			if (bean.fileSize <= 0) {
				URL url = new URL(bean.url);
				mHttpURLConnection = (HttpURLConnection) url
						.openConnection();
				mHttpURLConnection.setConnectTimeout(5 * 1000);
				mHttpURLConnection.setReadTimeout(8 * 1000);
				int sdk = Build.VERSION.SDK_INT;
				// GET is already HttpURLConnection's default; it is set explicitly only on API
				// levels above 10.
				if (sdk > 10) {
					mHttpURLConnection.setRequestMethod("GET");
				}

				int c = mHttpURLConnection.getResponseCode();

				// 错误
				if ((c != 200) && (c != 206)) {
					String error = "http返回码不正确:" + c;
					onError(error);
					return false;
				}

				// getContentLength returns -1 when the server sends no length, which falls into
				// the error branch below.
				long fileSize = Long.valueOf(mHttpURLConnection.getContentLength());
				this.bean.fileSize = fileSize;
				if (fileSize <= 0) {
					String error = "无法从服务器上获得文件大小"+fileSize;
					onError(error);
					return false;
				} else {
					if (!hasEnoughSpace()) {
						return false;
					}
					long startPosition = 0, endPosition = 0;
					long segSize = fileSize / threadCount;
					// Reuses the segments already in the list by index, so the list must hold
					// threadCount entries.
					for (int threadId = 0; threadId < threadCount - 1; ++threadId) {
						DownloadBean bean_tmp =  segments.get(threadId);
						bean_tmp.fileSize=fileSize;
						startPosition = segSize * threadId;
						endPosition = segSize * (threadId + 1) - 1;
						bean_tmp.startPosition = startPosition;
						bean_tmp.endPosition = endPosition;
					}
					DownloadBean bean_tmp = segments.get(threadCount - 1);
					bean_tmp.fileSize=fileSize;
					bean_tmp.startPosition = segSize * (threadCount - 1);
					bean_tmp.endPosition = fileSize - 1;
					if (dbOperator != null) {
						dbOperator.updateTaskCompleteSize(segments,this.bean.url);
						
					} else {
						String error = "getFileSizeByNetwork错误，可能是EngineDBOperator is Null.";
						onError(error);
						throw new DownloaderErrorException(error);
					}

				}
			}
		} catch (Exception e) {
			String error = "从服务器获取文件大小超时";
			onError(error);
			rel = false;
			e.printStackTrace();
		} finally {
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}

		return rel;
	}
	
	/**
	 * Returns true without effect if the task is already downloading. Returns false on a missing
	 * bean, empty savePath or saveIconUrl, a file creation failure, a segment setup failure or a
	 * failed size fetch.
	 */
	public boolean startDownload() {
		
		boolean rel = true;
		
		// 任务已经在运行，则忽略本次启动
		if (state == STATE_DOWNLOADING) {
			LogUtil.debug(TAG, "try to sart a downloading task for clip "
					+ bean.url + " ignored");
			return rel;
		}

		// bean 有无定义
		if (bean == null) {
			LogUtil.debug(TAG, "try to sart an uninited task");
			rel = false;
			
			String error = "下载器没有初始化";
			onError(error);
			return rel;
		}

		// 目录有无定义
		if (TextUtils.isEmpty(bean.savePath)) {
			LogUtil.debug(TAG, "mBean.savePath is blank");
			rel = false;
			return rel;
		}
		
		// 目录创建
		LogUtil.debug(TAG, "try to create a new file "+ bean.savePath);
		// The target file is created empty before any data arrives; threads later write into it by
		// offset.
		File file = new File(bean.savePath);
		final File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogUtil.debug(TAG, "try to create a new file  "
						+ bean.savePath + " failed with " + e.toString());
				rel = false;
				e.printStackTrace();
				return rel;
			}
		}
		
		// 图片文件创建
		if (TextUtils.isEmpty(bean.saveIconUrl)) {
	         LogUtil.debug(TAG, "mBean.saveIconUrl is blank");
	         rel = false;
	         return rel;
	    } else {
	            File iconFile = new File(bean.saveIconUrl);
	            if (!iconFile.exists()) {
	                    try {
	                            iconFile.createNewFile();
	                    } catch (IOException e) {
	                            LogUtil.debug(TAG, "try to create a new file  "
	                                            + bean.saveIconUrl + " failed with " + e.toString());
	                            rel = false;
	                            e.printStackTrace();
	                            return rel;
	                    }
	            }
	    }
		
		// 第一次下载，需要分配
		if (segments.size() < 1) {
			try {
				initTaskSegments(bean);
			} catch (DownloaderErrorException e) {
				LogUtil.debug(TAG, " add downloader info to db failed with "
						+ e.toString());
				rel = false;
				e.printStackTrace();
				return rel;
			}
		}
		
		// 下载图片文件
		 new Thread() {
			@Override
			public void run() {
				boolean isSuccess = downloadFile(bean.iconUrl,bean.saveIconUrl);
				LogUtil.debug(TAG, " download: mBean.iconUrl:"+ bean.iconUrl + " success:" + isSuccess  );
				LogUtil.debug(TAG, " download: mBean.saveIconUrl:"+ bean.saveIconUrl + " success:" + isSuccess );
				super.run();
			}
		}.start();
		
		// 准备中
		synchronized (lock) {
			if (bean.fileSize <= 0 && !fetchFileSizeFromNetwork(bean)) {
				String error = "获取文件大小失败";
				LogUtil.error(TAG, error);
				rel = false;
				return rel;
			}
		}

		// 可以下载
		state = STATE_DOWNLOADING;
		
		// Resuming removes the pause marker that pause() stored.
		dbOperator.removePauseFileByUrl(bean.url);

		// Reset on each start so segments counted in an earlier run are not counted twice.
		finishedCount = 0;
		for (DownloadBean tmp : segments) {
			// A segment gets a thread only while its downloaded count is below its length,
			// endPosition - startPosition + 1. Otherwise it counts as finished.
			if (tmp.currentPosition < (tmp.endPosition - tmp.startPosition + 1)) {
				DownloadThread thread = new DownloadThread(tmp, context);
				thread.start();
			} else {
				finishedCount++;
			}
		}
		
		// If every segment was already complete, no thread starts, so completion has to be fired
		// here.
		if(finishedCount==threadCount){
			onDownloadComplete();
		}

		return rel;
	}
	
	/*
	 * 下载文件
	 * 
	 * @param url String 文件下载地址
	 * @param savePath String 文件下载路径
	 */
	private boolean downloadFile(String url, String savePath) {
		boolean isSuccess = true;
		InputStream res = null;
		FileOutputStream fos = null;
		try {
			LogUtil.debug(TAG, "download: url:" + url);
			URL fileUrl = new URL(url);
			res = fileUrl.openStream();
			if (res == null) {
				LogUtil.debug(TAG, "download: InputStream:null");
				return false;
			} else {
				fos = new FileOutputStream(savePath);

				byte[] b = new byte[1024];
				int n = res.read(b);
				while (n > -1) {
					fos.write(b, 0, n);
					n = res.read(b);
				}
			}

		} catch (Exception e) {
			isSuccess = false;
			LogUtil.debug(TAG, "download: Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (res != null) {
					res.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			}

		}

		return isSuccess;
	}

	/**
	 * Multiplies before dividing to keep precision, so 650 of 1000 gives 65. Returns 0 while the
	 * size is unknown, which also avoids dividing by zero.
	 */
	public int getProgressPercent() {
		if (bean.fileSize < 1) {
			return 0;
		}
		return (int) (bean.currentPosition*100/bean.fileSize);
	}
	
	/**
	 * Running threads return after their next chunk. Segment rows stay in the database, so
	 * startDownload later resumes from the saved counts.
	 */
	public void pause(){
		state = STATE_PAUSED;
		dbOperator.addPauseFile(bean.url);
	}
	
	/**
	 * Unlike pause, stores no pause marker in the database.
	 */
	private void pauseForNetwork(){
		state = STATE_NETWORK_WARNING;
	}

	/**
	 * Threads stop after their next chunk. Rows and segments are dropped, so the next
	 * startDownload rebuilds them, since STATE_CANCELED is an allowed state for initTaskSegments.
	 */
	public void cancel() {
		state = STATE_CANCELED;
		bean.currentPosition = 0;
		deleteTaskRecord(bean.url);
	}

	private void deleteTaskRecord(String url) {
		dbOperator.deleteDownloadTaskByUrl(url);
		dbOperator.removePauseFileByUrl(url);
		segments.clear();
	}

	/**
	 * 所有分段下载完成后调用
	 */
	private void onDownloadComplete() {
		state = STATE_COMPLETED;
		bean.doneTime = System.currentTimeMillis();
		listener.onDownloadFinished(state, bean, bean.fileName + "下载完成");
		
		deleteTaskRecord(bean.url);	
		dbOperator.addCompleteTask(bean);
	}

	/**
	 * 在DownloadTask或者DownloadThread线程中出现错误时调用
	 * 
	 * @param error
	 */
	private void onError(String error) {
		state = STATE_ERROR;
		listener.onDownloadFinished(state, bean, error);
		deleteTaskRecord(bean.url);
	}

	/**
	 * Compares bean.fileSize with free space on external storage, so an unknown size of 0 always
	 * passes.
	 */
	private boolean hasEnoughSpace() {
		long sdcardSize = EngineUtil.getInstance().getFreeSpaceAtDirectory(
				Environment.getExternalStorageDirectory().getAbsolutePath());
		if (bean.fileSize > sdcardSize) {
			String error = "存储卡空间不够";
			onError(error);
			LogUtil.debug(TAG, " there is no enough spare sd card space to download file for "
					+ bean.url);
			return false;
		}

		return true;
	}

	/**
	 * Copies the segment bounds at construction; downloadedBytes starts from the segment's saved
	 * currentPosition so the transfer resumes where it stopped.
	 */
	private class DownloadThread extends Thread {

		private int threadId;
		private long startPosition;
		private long endPosition;
		private long downloadedBytes;
		private String url;
		private DownloadBean bean;
		private Context context;

		public DownloadThread(DownloadBean bean, Context context) {
			this.bean = bean;
			threadId = bean.threadId;
			startPosition = bean.startPosition;
			endPosition = bean.endPosition;
			downloadedBytes = bean.currentPosition;
			url = bean.url;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			InputStream is = null;
			HttpURLConnection conn = null;
			RandomAccessFile fos = null;
			LogUtil.error("Lelink2.LVClipDownloadService", "download: " + url);
			try {
				// Every occurrence of the text "rtsp" in the URL becomes "http" before connecting.
				URL uriUrl = new URL(url.replace("rtsp", "http"));
				conn = (HttpURLConnection) uriUrl.openConnection();
				conn.addRequestProperty("Authorization", ApiClient.getToken());
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(8 * 1000);
				conn.setRequestMethod("GET");
				// Example: segment 333-665 with 100 bytes done requests bytes=433-665, and the
				// file seek below moves to offset 433 to match.
				conn.setRequestProperty("Range", "bytes="
						+ (startPosition + downloadedBytes) + "-"
						+ endPosition); // 设置获取实体数据的范围
				// Each thread opens its own handle on the shared file; "rwd" mode writes content
				// through to storage on every write.
				fos = new RandomAccessFile(DownloadTask.this.bean.savePath, "rwd");
				fos.seek(startPosition + downloadedBytes);

				is = conn.getInputStream();

				byte[] buffer = new byte[bufferSize];
				int len = 0;
				EngineUtil util = EngineUtil.getInstance();
				// When SUPPORT_NETWORK_TYPE is 1, getNetworkType() must return 1, checked before
				// the first read and before each write. Otherwise the thread switches to network
				// warning and returns without counting as finished.
				if (EngineVariable.SUPPORT_NETWORK_TYPE == 1 && util.getNetworkType() != 1) {
					pauseForNetwork();
					return;
				} else {
					while ((len = is.read(buffer)) != -1) {
						if (EngineVariable.SUPPORT_NETWORK_TYPE == 1 && util.getNetworkType() != 1) {
							pauseForNetwork();
							return;
						}
						fos.write(buffer, 0, len);

						downloadedBytes += len;
						LogUtil.debug(TAG, len + " bytes of clip " + DownloadTask.this.bean.url
								+ " downloaded");

						// Adds to both the task total and this segment's own count, so progress
						// and any later restore stay consistent.
						synchronized (progressLock) {
							DownloadTask.this.bean.currentPosition += len;
							bean.currentPosition += len;
						}

						// Stores this thread's count after each chunk so restoreTask can resume
						// from it.
						dbOperator.updateTaskCompleteSize(
								threadId, downloadedBytes, url);
						// 暂停、取消或出错时停止本线程，不计入完成数
						if (state == STATE_PAUSED
								|| state == STATE_NETWORK_WARNING
								|| state == STATE_CANCELED
								|| state == STATE_ERROR) {
							return;
						}
					}
					// Only reaching end of stream counts the segment as finished.
					finishedCount++;
				}
			} catch (Exception e) {
				// Any failure is treated as a network warning and leaves the segment unfinished.
				LogUtil.error("Lelink2.LVClipDownloadService","download thread failed with " + e.toString());
				pauseForNetwork();
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.error("Lelink2.LVClipDownloadService","download thread failed with " + e.toString());
				}
			}
			// Reached only after the loop ends or an exception is caught; early returns skip it.
			// The thread that brings finishedCount up to threadCount fires completion.
			if (finishedCount == threadCount) {
				LogUtil.debug(TAG, "clip " + DownloadTask.this.bean.url
						+ " download finished");
				onDownloadComplete();
			}
		}
	}
}
