/*
 * Binder callback interface through which the download service reports each step of a download by
 * its id. Stub is the base for a listener object, which also acts as its own Binder.
 */
package com.lenovo.zebra;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener that MMDownloadService tells of each download event (ids are download ids).
 */
public interface MMDownloadListener extends IInterface {

	void onDownloadCancel(long id, int reason) throws RemoteException;

	void onDownloadWait(long id) throws RemoteException;

	void onDownloadStart(long id) throws RemoteException;

	void onDownloadPause(long id) throws RemoteException;

	void onDownloadResume(long id) throws RemoteException;

	void onDownloadRemoveAll() throws RemoteException;

	void onDownloadProgress(long id, int progress) throws RemoteException;

	void onDownloadComplete(long id) throws RemoteException;

	void onDownloadRemove(long id) throws RemoteException;

	void onDownloadAdd(long id) throws RemoteException;

	void onDownloadFail(long id, int errorCode) throws RemoteException;

	/**
	 * Base of a listener living in the service's process.
	 */
	abstract class Stub extends Binder implements MMDownloadListener {
		public static final String DESCRIPTOR = "com.lenovo.zebra.MMDownloadListener";

		public Stub() {
			// Ties this object to DESCRIPTOR, so a lookup in the same process returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is the Binder, so it returns this object.
			return this;
		}
	}
}
