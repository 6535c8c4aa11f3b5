/*
 * Runs an Android bound service that drives media downloads: binder calls, start commands, network
 * changes and native status callbacks all queue work onto one single-threaded executor, so
 * database and notification updates run one at a time in submission order. Native callbacks arrive
 * in onCallback, which writes the new status through MMDownloadManager, updates notifications via
 * notifyMsg, often starts the next download, then queues a call to each registered listener
 * through callback. onCreate must build the executor before registering this service as the
 * manager and native listener, because those callbacks submit to it; onDestroy drains the queue,
 * waits for the running task and then releases the native and manager singletons once.
 */
package com.lenovo.zebra.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.zebra.IMMDownloadService;
import com.lenovo.zebra.MMDownload;
import com.lenovo.zebra.MMDownloadListener;
import com.lenovo.zebra.MMMedia;
import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMDeviceUtils;
import com.lenovo.zebra.utils.MMEncodeUtils;
import com.lenovo.zebra.utils.MMNetworkChangedReceiver;
import com.lenovo.zebra.utils.MMSharedPreferencesHelper;
import com.lenovo.zebra.utils.MMUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MMDownloadService extends Service implements MMNativeListener, MMNetworkChangedReceiver.INetworkChangedListener {
	private final String TAG = getClass().getSimpleName();
	private final MMDownloadCallback mCallbacks = new MMDownloadCallback();
	private Object mCallbackLock = new Object();
	private ExecutorService mExecutorService;
	private MMNetworkChangedReceiver mNetworkReceiver;
	/**
	 * Set by the first finalize call so a later run of finalize, such as the garbage collector's,
	 * releases the singletons only once.
	 */
	private volatile boolean mFinalized = false;
	
	/**
	 * Each service instance has its own queue, so an executor built in a later onCreate never
	 * shares it. onDestroy clears it so waiting tasks are dropped.
	 */
	private static final int MAX_QUEUE_SIZE = 1000;
	private final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE);
	
	/**
	 * Core and maximum size of 1 give one worker thread, so queued tasks never overlap and run in
	 * FIFO order.
	 */
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 1;
	private static final int KEEP_ALIEVE_TIME = 10;
	private static final TimeUnit UNIT = TimeUnit.SECONDS;
	/**
	 * When the bounded queue is full, the oldest waiting task is discarded to admit the new one;
	 * for example, with 1000 tasks waiting, submitting a 1001st drops the first.
	 */
	private static final RejectedExecutionHandler HANDLER =
			new ThreadPoolExecutor.DiscardOldestPolicy();
	
	private final IMMDownloadService.Stub mBinder = new IMMDownloadService.Stub() {

		@Override
		public void exitPlayer(final MMMedia media, final long id) throws RemoteException {
			mExecutorService.execute(new Runnable() {
				public void run() {
					MMDownloadManager.getInstance().setPlaying(false);
					LogUtils.i(TAG, "exitPlayer("+id+")");
					MMSharedPreferencesHelper.getInstance().putLongValue("cur_playing_id", -1);
					if (null != media && media.getDuration() > 0) {
						long duration = media.getDuration();
						long tempPosition = media.getPosition();
						if (duration > 5) {
							if (tempPosition > duration - 5) tempPosition = duration - 5;
						} else {
							if (tempPosition == duration) tempPosition = duration-1;
						}
						LogUtils.i(TAG, "exitPlayer("+id+", "+tempPosition+", "+duration+")");
						if (id != -1) {
							MMDownloadManager.getInstance().updateDownload(id, "position", tempPosition, "duration", duration);
						}
					}
					MMDownloadManager.getInstance().updateHistory(media, id);
				}
			});
		}

		@Override
		public long startSyncDownload(MMMedia media) throws RemoteException {
			LogUtils.i(TAG, "startSyncDownload()");
			long id = MMDownloadManager.getInstance().addDownload(media);
			return id;
		}
		
		@Override
		public void startDownload(final MMMedia media) throws RemoteException {
			LogUtils.i(TAG, "startDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					// Download type 1 goes through startDownload; every other type is only added
					// through addDownload.
					if (media.getDownloadType() == 1) 
						MMDownloadManager.getInstance().startDownload(media);
					else
						MMDownloadManager.getInstance().addDownload(media);
				}
			});
		}

		@Override
		public void waitDownload(final long id) throws RemoteException {
			LogUtils.i(TAG, "waitDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					LogUtils.i(TAG, "waitDownload("+id+")");
					MMDownloadManager.getInstance().waitDownload(id);
				}
			});
		}
		
		@Override
		public void pauseDownload(final long id) throws RemoteException {
			LogUtils.i(TAG, "pauseDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					LogUtils.i(TAG, "pauseDownload("+id+")");
					MMDownloadManager.getInstance().pauseDownload(id);
				}
			});
		}

		@Override
		public void resumeDownload(final long id) throws RemoteException {
			LogUtils.i(TAG, "resumeDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					LogUtils.i(TAG, "resumeDownload("+id+")");
					MMDownloadManager.getInstance().resumeDownload(id);
				}
			});
		}

		@Override
		public void removeDownload(final long id) throws RemoteException {
			LogUtils.i(TAG, "removeDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					LogUtils.i(TAG, "removeDownload("+id+")");
					MMDownloadManager.getInstance().removeDownload(id);
				}
			});
		}
		
		@Override
		public void removeAllDownload() throws RemoteException {
			LogUtils.i(TAG, "removeAllDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					MMDownloadManager.getInstance().removeAllDownload();
				}
			});
		}

		@Override
		public void markAsDownload(final MMMedia media) throws RemoteException {
			LogUtils.i(TAG, "markAsDownload()");
			mExecutorService.execute(new Runnable() {
				public void run() {
					LogUtils.i(TAG, "markAsDownload("+media.getTitle()+")");
					MMDownloadManager.getInstance().markAsDownload(media);
				}
			});
		}
		
		@Override
		public MMDownload queryPlayerDownload(long id) throws RemoteException {
			LogUtils.i(TAG, "queryPlayerDownload("+id+")");
			return MMDownloadManager.getInstance().queryDownload(id);
		}
		
		@Override
		public MMDownload queryDownload(long id) throws RemoteException {
			LogUtils.i(TAG, "queryDownload("+id+")");
			return MMDownloadManager.getInstance().queryOfflineDownload(id);
		}

		@Override
		public MMDownload queryByVideoId(long videoId) throws RemoteException {
			LogUtils.i(TAG, "queryByVideoId("+videoId+")");
			return MMDownloadManager.getInstance().queryByVideoId(videoId);
		}

		@Override
		public List<MMDownload> queryBySerialVideoId(long videoId) throws RemoteException {
			LogUtils.i(TAG, "queryBySerialVideoId("+videoId+")");
			return MMDownloadManager.getInstance().queryBySerialVideoId(videoId);
		}
		
		@Override
		public List<MMDownload> queryByStatus(int[] status) throws RemoteException {
			LogUtils.i(TAG, "queryByStatus()");
			return MMDownloadManager.getInstance().queryByStatus(status);
		}
		
		@Override
		public Map<Integer, List<MMDownload>> queryByVideoTypes(int[] status) throws RemoteException {
			return null;
		}

		@Override
		public List<MMDownload> queryAll() throws RemoteException {
			LogUtils.i(TAG, "queryAll()");
			return MMDownloadManager.getInstance().queryAllOffineDownload();
		}

		@Override
		public void registerDownloadListener(MMDownloadListener listener) throws RemoteException {
			// Null listeners are ignored rather than passed to the callback list.
			if (listener != null) {	
				LogUtils.i(TAG, "registerDownloadListener()");
				mCallbacks.register(listener);
			}
		}

		@Override
		public void unregisterDownloadListener(MMDownloadListener listener) throws RemoteException {
			if (listener != null) {	
				LogUtils.i(TAG, "unregisterDownloadListener()");
				mCallbacks.unregister(listener);
			}
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "onBind()");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.i(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i(TAG, "onCreate()");
		// The executor must exist before the listener registrations below, since manager and
		// native callbacks submit work to it.
		mExecutorService = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIEVE_TIME, UNIT,
                WORK_QUEUE, HANDLER);
		MMDownloadManager.getInstance().init(getApplicationContext());
		MMDownloadManager.getInstance().setmListener(this);
		MMNotificationManager.getInstance().init(getApplicationContext());
		MMDownloadNative.getInstance().setListener(this);
		MMDeviceUtils.getInstance().init(getApplicationContext());
		// Preference setup runs on the worker thread; because the pool is single-threaded and
		// FIFO, tasks submitted afterwards see the helper initialized unless the full queue
		// discards this task.
		mExecutorService.execute(new Runnable() {
			public void run() {
				MMSharedPreferencesHelper.getInstance().init(getApplicationContext());
				startForTheFirstTime();
			}
		});
		mNetworkReceiver = new MMNetworkChangedReceiver(this);
		MMUtils.registerNetworkChangedReceiver(getApplicationContext(), mNetworkReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "onStartCommand()");
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing cmd_type reads as 0 and falls through to the default case, so nothing
				// is queued.
				int startCmdType = bundle.getInt("cmd_type", 0);
				LogUtils.i(TAG, "onStartCommand() ===> cmd type = ("+startCmdType+")");
				switch (startCmdType) {
				case 1:
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().removeAutoDownloads();
							MMDownloadManager.getInstance().startDownloadNext();
						}
					});
					break;
				case 2:
					final MMMedia media = bundle.getParcelable("media");
					if (media != null) {
						mExecutorService.execute(new Runnable() {
							public void run() {
								MMDownloadManager.getInstance().addDownload(media);
							}
						});
					}
					break;
				default:
					break;
				}
			}
		}
		// The return value is whatever the base Service supplies; the command types do not change
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy()");
		MMUtils.unregisterNetworkChangedReceiver(getApplicationContext(), mNetworkReceiver);
		mCallbacks.kill();
		// Tasks still waiting are dropped. shutdown then lets only the task already running
		// finish, and onDestroy waits for it before tearing down.
		if (WORK_QUEUE !=null) {
			try {
				WORK_QUEUE.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != mExecutorService) {
			try {
				mExecutorService.shutdown();
				mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// finalize is called explicitly so the native and manager singletons are released at
		// teardown; the mFinalized guard keeps a later garbage-collector call from releasing them
		// again.
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void finalize() throws Throwable {
		LogUtils.i(TAG, "finalize()");	
		if (!mFinalized) {
			mFinalized = true;
			MMDownloadNative.getInstance().finalize();
			MMDownloadManager.getInstance().finalize();
		}
		super.finalize();
	}

	@Override
	public void notifyNetworkConnected() {
		mExecutorService.execute(new Runnable() {
			public void run() {
				LogUtils.i(TAG, "notifyNetworkConnected() ===> start");
				MMDownloadManager.getInstance().startAfterNetworkConnected(false);
				LogUtils.i(TAG, "notifyNetworkConnected() ===> end");
			}
		});
	}
	
	@Override
	public void notifyNetworkFailed() {
		LogUtils.i(TAG, "notifyNetworkFailed()");
	}
	
	@Override
	public void onCallback(Message msg) {
		synchronized (mCallbackLock) {
			LogUtils.i(TAG, "onCallback("+msg.what+", "+msg.arg1+", "+msg.arg2+", "+MMDownloadManager.getInstance().isPlaying()+") ===> start");
			final long id = msg.arg1;
			final int type = msg.arg2;
			try {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 1);
							removeLastDownloadId(id);
							notifyMsg(id, 1);
							// Only a type of 1 starts the next queued download after this status
							// change.
							if (type == 1)
								MMDownloadManager.getInstance().startDownloadNext();
						}
					});
					break;
				case 2:
				// Codes 2 and 4 both store status 2; their notification mapping is the same, and
				// they differ only in the listener call.
				case 4:
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 2);
							notifyMsg(id, 2);
						}
					});
					break;
				case 3:
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 3);
							removeLastDownloadId(id);
							notifyMsg(id, 3);
							MMDownloadManager.getInstance().startDownloadNext();
						}
					});
					break;
				// Code 5 changes no stored state; listeners still receive it below, but callback
				// ignores it.
				case 5:
					LogUtils.i(TAG, "onCallback() ===> DOWNLOAD_NOTIFY_NATIVE_DELETE : type("+type+")");
					break;
				case 6:
					mExecutorService.execute(new Runnable() {
						public void run() {
							// Resets the remembered download id whatever id arrived, then cancels
							// all notifications.
							MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1);
							notifyMsg(id, 6);
						}
					});
					break;
				case 7:
					// progress callback: type carries the percentage
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 2, MMDownloadTable.PROGRESS, type);
							notifyMsg(id, 7);
						}
					});
					break;
				case 8:
					mExecutorService.execute(new Runnable() {
						public void run() {
							LogUtils.i(TAG, "onCallback() ===> download complete callback start");
							MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 8, MMDownloadTable.PROGRESS, 100);
							// While the player is active, the native download record is kept and
							// only its notification is cancelled; otherwise the native record is
							// deleted and a completion notification is shown. The next download
							// starts in both branches.
							if (MMDownloadManager.getInstance().isPlaying()) {
								notifyMsg(id, 9);
							} else {
								MMDownloadNative.getInstance().deleteDownload(id, 0);
								removeLastDownloadId(id);
								notifyMsg(id, 8);
							}
							MMDownloadManager.getInstance().startDownloadNext();
							LogUtils.i(TAG, "onCallback() ===> download complete callback end");
						}
					});
					break;
				case 9:
					mExecutorService.execute(new Runnable() {
						public void run() {
							MMDownloadManager.getInstance().removeFromDB(id);
							removeLastDownloadId(id);
							notifyMsg(id, 9);
							MMDownloadManager.getInstance().startDownloadNext();
						}
					});
					break;
				case 99:
					mExecutorService.execute(new Runnable() {
						public void run() {
							notifyMsg(id, 99);
							MMDownloadManager.getInstance().startDownloadNext();
						}
					});
					break;
				case 100:
					handleDownloadError(id,type);
					break;
				case 200:
					// Type 201 under code 200 is logged only and leaves the stored status
					// unchanged; callback turns it into onDownloadResume for listeners.
					if (type == 201) {
						LogUtils.i(TAG, "onCallback() ===> DOWNLOAD_INFO_ALREADY_EXIST");
					} else {
						handleDownloadError(id,type);
					}
					break;
				default:
					LogUtils.w(TAG, "onCallback() ===> Unknown message type " + msg.what);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "onCallback() ===> Exception : in update download");
			}
			callback(msg.what, msg.arg1, msg.arg2);
		}
		LogUtils.i(TAG, "onCallback("+msg.what+", "+msg.arg1+", "+msg.arg2+", "+MMDownloadManager.getInstance().isPlaying()+") ===> end");
	}
	
	/**
	 * Queues one task per live listener instead of calling listeners inline, so each call runs
	 * after the database tasks onCallback queued earlier for the same message. The listener
	 * reference is taken before finishBroadcast, and the finally block pairs finishBroadcast with
	 * beginBroadcast even when the loop throws. id here is the int msg.arg1, not the widened long.
	 */
	private void callback(final int what, final int id, final int param) {
		int mListenerCount = 0;
		try {
			mListenerCount = mCallbacks.beginBroadcast();
			LogUtils.i(TAG, "callback() ===> (broadcast count) <=> ("+mListenerCount+")");
			for (int i = 0; i < mListenerCount; i++) {
				final MMDownloadListener listener = mCallbacks.getBroadcastItem(i);
				if (null != listener) {
					mExecutorService.execute(new Runnable() {
						public void run() {
							try {
								switch (what) {
								case 0:
									listener.onDownloadCancel(id, param);
									break;
								case 1:
									listener.onDownloadWait(id);
									break;
								case 2:
									listener.onDownloadStart(id);
									break;
								case 3:
									listener.onDownloadPause(id);
									break;
								case 4:
									listener.onDownloadResume(id);
									break;
								case 5:
									break;
								case 6:
									listener.onDownloadRemoveAll();
									break;
								case 7:
									listener.onDownloadProgress(id, param);
									break;
								case 8:
									listener.onDownloadComplete(id);
									break;
								case 9:
									listener.onDownloadRemove(id);
									break;
								case 99:
									listener.onDownloadAdd(id);
									break;
								case 100:
									listener.onDownloadFail(id, param);
									break;
								case 200:
									if (param == 201) {
										listener.onDownloadResume(id);
									} else {
										listener.onDownloadFail(id, param);
									}
									break;
								default:
									LogUtils.w(TAG, "callback() ===> Unknown message type " + what);
									break;
								}
							} catch (Exception e) {
								LogUtils.e(TAG, "callback() ===> Exception : in callback");
							}
						}
					});
				} else {
					LogUtils.w(TAG, "callback() ===> listener is null");
				}
			}
		} catch (IllegalStateException e) {
			LogUtils.e(TAG, "callback() ===> beginBroadcast() called while already in a broadcast");
		} finally {
			try {
				mCallbacks.finishBroadcast();
			} catch (IllegalStateException e) {
				LogUtils.e(TAG, "callback() ===> finishBroadcast() called outside of a broadcast");
			}
		}
	}
	
	/**
	 * Maps a status code to one notification action: 1 and 9 cancel that download's notification,
	 * 2, 4 and 7 refresh its progress view, 3, 8, 99 and 100 show a notification, and 6 cancels
	 * all; 0 does nothing and other codes are only logged.
	 */
	private void notifyMsg(long id, int status) {
		LogUtils.i(TAG, "notifyMsg() ===> status("+status+")");
		switch (status) {
		case 0:
			break;
		case 1:
		case 9:
			MMNotificationManager.getInstance().cancelNotification(id);
			break;
		case 2:
		case 4:
		case 7:
			MMNotificationManager.getInstance().sendRemoteView(id);
			break;
		case 3:
		case 8:
		case 99:
		case 100:
			MMNotificationManager.getInstance().showNotification(id);
			break;
		case 6:
			MMNotificationManager.getInstance().cancelAllNotification();
			break;
		default:
			LogUtils.w(TAG, "notifyMsg() ===> Unknown message type " + status);
			break;
		}
	}
	
	/**
	 * Clears auto downloads before the restart pass, so startAfterNetworkConnected runs on the
	 * cleaned state; both run on the worker thread after preference setup.
	 */
	private void startForTheFirstTime() {
		LogUtils.i(TAG, "startForTheFirstTime() ===> clearAutoDownload() <-> start");
		MMDownloadManager.getInstance().clearAutoDownload();
		LogUtils.i(TAG, "startForTheFirstTime() ===> clearAutoDownload() <-> end");
		LogUtils.i(TAG, "startForTheFirstTime() ===> startAfterNetworkConnected() <-> start");
		MMDownloadManager.getInstance().startAfterNetworkConnected(true);
		LogUtils.i(TAG, "startForTheFirstTime() ===> startAfterNetworkConnected() <-> end");
	}
	
	/**
	 * Resets the stored id only when it matches, so finishing download 7 while 9 is remembered
	 * leaves 9 in place; the default -1 means none is stored.
	 */
	private void removeLastDownloadId(long id) {
		long lastDownloadingId = MMSharedPreferencesHelper.getInstance().getLongValue("last_downloading_id", -1);
		if (id == lastDownloadingId) 
			MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1);	
	}
	
	/**
	 * Stores status 100 with a fail reason that is set only for type 101 and empty otherwise.
	 * While playing, only the notification is cancelled and the next download is not started;
	 * otherwise the native record is deleted, the remembered id cleared, a failure notification
	 * shown and the next download started.
	 */
	private void handleDownloadError(final long id, final int type) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				String errorStr = "";
				if (type == 101) errorStr = MMEncodeUtils.decode("e7a9bae997b4e4b88de8b6b3efbc8ce697a0e6b395e7bc93e5ad98");
				MMDownloadManager.getInstance().updateDownload(id, MMDownloadTable.STATUS, 100, MMDownloadTable.FAIL_REASON, errorStr);
				if (MMDownloadManager.getInstance().isPlaying()) {
					notifyMsg(id, 9);
				} else {
					MMDownloadNative.getInstance().deleteDownload(id, 0);
					removeLastDownloadId(id);
					notifyMsg(id, 100);
					MMDownloadManager.getInstance().startDownloadNext();
				}
			}
		});
	}
}
