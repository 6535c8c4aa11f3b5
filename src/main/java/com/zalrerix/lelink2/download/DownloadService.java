/*
 * Declares the download operations a bound client can call, plus a Binder stub that the service
 * subclasses to implement them. The stub registers itself under DESCRIPTOR when built, so
 * asInterface returns the service's own object to a client in the same process. For a binder from
 * another process, queryLocalInterface returns null, and so does asInterface.
 */
package com.zalrerix.lelink2.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface that LVClipDownloadService hands out from onBind: clip downloads, downloaded clips
 * and captured images.
 */
public interface DownloadService extends IInterface {

	/**
	 * Every method declares RemoteException, as binder interfaces do, so callers must catch it.
	 */
	boolean startTask(String fileUrl) throws RemoteException;

	boolean addTask(String url, String cameraId, String cameraName, String iconUrl,
			String recordedTime, int fileSize, long startMillis,
			String duration, int dateSuffix) throws RemoteException;

	boolean pauseTask(String fileUrl) throws RemoteException;

	boolean removeTask(String fileUrl) throws RemoteException;

	boolean isTaskRunning(String fileUrl) throws RemoteException;

	boolean isTaskPaused(String fileUrl) throws RemoteException;

	String getDownloadState() throws RemoteException;

	String getTaskList(boolean downloading) throws RemoteException;

	String getCurrentTask() throws RemoteException;

	String getTaskInfo(String createDate) throws RemoteException;

	boolean isTaskComplete(String cameraId) throws RemoteException;

	boolean isTaskFailed(String fileUrl) throws RemoteException;

	boolean hasTask(String filename) throws RemoteException;

	String getVersion() throws RemoteException;

	String getTaskStatus(String createDate) throws RemoteException;

	void cancelTask(String cameraId) throws RemoteException;

	void retryTask(String filepath) throws RemoteException;

	void deleteTask(String cameraIds) throws RemoteException;

	boolean canResume(String cameraIds) throws RemoteException;

	boolean canStart(String urls) throws RemoteException;

	String getLog() throws RemoteException;

	String getError() throws RemoteException;

	void resumeTask(String filepaths) throws RemoteException;

	void clearTask(String ids) throws RemoteException;

	boolean addTaskSimple(String cameraId, String cameraName, String filename, long timestamp,
			int date) throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * Binder of the service; a client in the same process gets it back from asInterface.
	 */
	abstract class DownloadServiceStub extends Binder implements DownloadService {
		/**
		 * attachInterface and queryLocalInterface must use this same string, or asInterface finds
		 * nothing.
		 */
		public static final String DESCRIPTOR = "com.zalrerix.lelink2.download.DownloadService";

		public DownloadServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static DownloadService asInterface(IBinder binder) {
			if (binder == null) {
				// A null binder gives null rather than throwing.
				return null;
			}
			// The cast relies on the object attached under DESCRIPTOR implementing
			// DownloadService, which the stub's constructor ensures.
			return (DownloadService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so onBind can return the stub object itself.
			return this;
		}
	}
}
