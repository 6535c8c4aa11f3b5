/*
 * Binder interface of the download service: clients start, pause, resume, remove and query
 * downloads by media or id, and register listeners, and each call can throw RemoteException when
 * it crosses processes. Stub is the base the service extends, and it leaves every method to the
 * subclass.
 */
package com.lenovo.zebra;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Interface that MMDownloadService hands out from onBind.
 */
public interface IMMDownloadService extends IInterface {

	void exitPlayer(MMMedia media, long id) throws RemoteException;

	long startSyncDownload(MMMedia media) throws RemoteException;

	void startDownload(MMMedia media) throws RemoteException;

	void waitDownload(long id) throws RemoteException;

	void pauseDownload(long id) throws RemoteException;

	void resumeDownload(long id) throws RemoteException;

	void removeDownload(long id) throws RemoteException;

	void removeAllDownload() throws RemoteException;

	void markAsDownload(MMMedia media) throws RemoteException;

	MMDownload queryPlayerDownload(long id) throws RemoteException;

	MMDownload queryDownload(long id) throws RemoteException;

	MMDownload queryByVideoId(long videoId) throws RemoteException;

	List<MMDownload> queryBySerialVideoId(long videoId) throws RemoteException;

	List<MMDownload> queryByStatus(int[] status) throws RemoteException;

	Map<Integer, List<MMDownload>> queryByVideoTypes(int[] status) throws RemoteException;

	List<MMDownload> queryAll() throws RemoteException;

	void registerDownloadListener(MMDownloadListener listener) throws RemoteException;

	void unregisterDownloadListener(MMDownloadListener listener) throws RemoteException;

	/**
	 * Binder of the service; a client in the same process gets it back from
	 * queryLocalInterface(DESCRIPTOR).
	 */
	abstract class Stub extends Binder implements IMMDownloadService {
		public static final String DESCRIPTOR = "com.lenovo.zebra.IMMDownloadService";

		public Stub() {
			// Done in the constructor, so every Stub answers the local lookup from the moment it
			// exists.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so it returns this object.
			return this;
		}
	}
}
