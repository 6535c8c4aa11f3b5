/*
 * Runs a background service that downloads video clips to external storage, or to the app cache,
 * and serves clip and captured-image records to clients through a binder. The first start command
 * builds the directories, the task map, the database operator and a network monitor whose handler
 * resumes downloads when a network message finds a connection. Later start commands either resume
 * pending downloads once the storage write permission is granted or send an automatic login. Each
 * download is a DownloadTask keyed by its url in downloadTasks, and onDownloadFinished drops it
 * from the map and broadcasts its url. Most binder methods pass straight through to
 * EngineDBOperator.
 */
package com.zalrerix.lelink2.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.h3c.DownloadEngine.common.DownloaderErrorException;
import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.h3c.DownloadEngine.entity.DownloadBean;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.NetworkStateMonitor;
import com.zalrerix.lelink2.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own DownloadListener, so every task it creates reports back through
 * onDownloadFinished.
 */
public class LVClipDownloadService extends Service implements DownloadListener {
	
	/**
	 * In-memory tasks keyed by download url; created in initialize, so it is null until the first
	 * start command.
	 */
	private HashMap<String, DownloadTask> downloadTasks;
	private EngineDBOperator dbOperator;
	private NetworkStateMonitor engine;
	private NetworkUtil networkChecker;
	private Handler handler;
	/**
	 * Makes initialize run once per service instance, on the first onStartCommand.
	 */
	private boolean started;
	/**
	 * timeFormat parses recorded times passed to addTask, and fileTimeFormat turns them into file
	 * names without spaces or colons.
	 */
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat fileTimeFormat;
	private File clipsDir;
	private File snapshotsDir;
	/**
	 * True only if both directories existed at the end of initialize; getLog and getError return
	 * null while it is false.
	 */
	private boolean dirsReady;
	private String uuid;
	
    /**
     * Leaves every field empty because getCacheDir, settings and the database need a Context that
     * is usable only once the service is attached; initialize fills them in.
     */
    public LVClipDownloadService() {
    	downloadTasks = null;
    	dbOperator = null;
    	engine = null;
    	networkChecker = null;
    	handler = null;
    	started = false;
    	timeFormat = null;    	
    	fileTimeFormat = null;   
    	clipsDir = null;
    	snapshotsDir = null;
    	dirsReady = false;
    	uuid = "";
    }
    
    private void initialize() {
    	timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	fileTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    	// Uses the shared lelink2 folders only when external storage is mounted; otherwise both
    	// stay null and fall back to the cache directory below.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		clipsDir = new File(Environment.getExternalStorageDirectory() 
    							+ File.separator + "lelink2/clips/");
    		snapshotsDir = new File(Environment.getExternalStorageDirectory() 
    				+ File.separator + "lelink2/snapshots/");
    		if (!clipsDir.exists()) {
    			LogUtil.debug("Lelink2.LVClipDownloadService", "try to create local clip path at " + clipsDir.getAbsolutePath());
    			boolean created = clipsDir.mkdirs();
    			// The path is saved to settings only when this call created the folder, so an
    			// existing folder leaves the setting unchanged.
    			if (created && ApiClient.getSettings(LVClipDownloadService.this) != null) {
    				ApiClient.getSettings(LVClipDownloadService.this).edit().putString("download_file_path", clipsDir.getAbsolutePath()).commit();
    			}
    			LogUtil.debug("Lelink2.LVClipDownloadService", "local_clips_path created " + (created ? "success" : "failed"));
    		} 
    		if(!snapshotsDir.exists()){
    			LogUtil.debug("Lelink2.LVClipDownloadService", "try to create local clip path at " + clipsDir.getAbsolutePath());
    			boolean created = snapshotsDir.mkdirs();
    			if (created && ApiClient.getSettings(LVClipDownloadService.this) != null) {
    				ApiClient.getSettings(LVClipDownloadService.this).edit().putString("snapshots_path", snapshotsDir.getAbsolutePath()).commit();
    			}
    			LogUtil.debug("Lelink2.LVClipDownloadService", "local_snapshots_path created " + (created ? "success" : "failed"));
    		}
    	}
    	// In the fallback case both fields point to the same cache directory.
    	if (clipsDir == null || snapshotsDir == null) {
    		clipsDir = getCacheDir();
    		snapshotsDir = getCacheDir();
    	}
    	dirsReady = clipsDir.exists() && snapshotsDir.exists();
    	downloadTasks = new HashMap<String, DownloadTask>();
    	dbOperator = EngineDBOperator.getInstance(this);
    	networkChecker = new NetworkUtil();
    	// Handles message 1003, the reply to autoLogin's request, and message 4004; it must exist
    	// before engine is given it.
    	handler = new Handler() {
    		  public void handleMessage(Message message) {
    			switch (message.what) {
    			case 1003:
    				LogUtil.debug("Lelink2.LVClipDownloadService", "auto login response with arg1: " + message.arg1 + " arg2: " + message.arg2);
    				if(message.arg1 == 200 && message.arg2 == 2000){// 成功登录 发送广播，通知相应的界面刷新界面
    					Intent intent = new Intent("lelink2.refresh");
    					intent.putExtra("fragment_id", 2);
    					sendBroadcast(intent);
    				}
    			
    				break;
    				case 4004:{
    					// With a connection, message 4004 restarts pending downloads; without one,
    					// clients get a network_disconnected broadcast instead.
    					if (networkChecker.isNetworkConnected(LVClipDownloadService.this)) {
    	    				// 网络连接下，去restart download
    	    				resumeDownloads();
    	    			}else{
    	    				Intent intent = new Intent("network_disconnected");
    			            sendBroadcast(intent);
    					}
				}
                       break;
    				
    			}                                 
    			super.handleMessage(message);
    		}
    	};
    	engine = new NetworkStateMonitor();
    	engine.setHandler(handler);
    	engine.register(this);
    }
    
    /**
     * Sends a login request built from the stored mobile, password and uuid; the reply comes back
     * on handler as message 1003.
     */
    private void autoLogin(){
    	uuid = ApiClient.getSettings(this).getString("uuid", "");
		String password = ApiClient.getSettings(this).getString("password","");;
		if (!TextUtils.isEmpty(password)) {
			try {
				// If decryption throws, the stored string is sent unchanged as the password.
				password = com.zalrerix.lelink2.util.DesCipher.decrypt(password, "YOUR_DES_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LoginRequest req = new LoginRequest(ApiClient.getSettings(this).getString("mobile", "default"), password,uuid);
		HttpResponse2 resp = new HttpResponse2(1003, 1);
		ApiClient.clearCookies(LVClipDownloadService.this);
		ApiClient.sendRequest(handler, req, resp);
		 LogUtil.debug("Lelink2.LVClipDownloadService", "auto login begin while network connected" );
    }
    

	/**
	 * Initializes once, then acts on the intent action; any other action does nothing beyond that
	 * first initialization.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (!started) {
			initialize();
			started = true;
		}
		String action = intent.getAction();
		if (action != null && action.equals("Lelink2.LVClipDownloadService.start")) {
		    // Asks the activity at index 0 of the stack for the storage write permission;
		    // downloads resume only if it is granted, otherwise a toast asks for it. With an empty
		    // or null stack, nothing resumes.
		    if (FBaseActivity.getActivityStack() != null && FBaseActivity.getActivityStack().size() > 0) {
		        FBaseActivity last = FBaseActivity.getActivityStack().get(0);
		        last.requestPermission(new Runnable(){
	                @Override
	                public void run() {
	                    resumeDownloads();
	                }
		        }, new Runnable() {
	                @Override
	                public void run() {
	                    ToastUtil.show("请允许外部存储写权限!");
	                }
		        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    }
		}else if(action != null && action.equals("Lelink2.LVClipDownloadService.autoLogin")){
			autoLogin();
		}
		// START_REDELIVER_INTENT makes the system restart a killed service with its last intent,
		// so the start or autoLogin action runs again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * The task leaves the map whatever the result, so later pauseTask calls return false for that
	 * url, and clients learn of the finish from the broadcast.
	 */
	@Override
	public void onDownloadFinished(int state, DownloadBean bean, String filepath) {
		downloadTasks.remove(bean.url);
		Intent intent = new Intent("Lelink2.LVClipDownloadService.downloadFinished");
		intent.putExtra("download_url", bean.url);
		sendBroadcast(intent);
		LogUtil.debug("Lelink2.LVClipDownloadService", "download service sendout download finished broacast with url " + bean.url);
	}

	/**
	 * Compares canonical paths so ".." segments and links are resolved first, and the trailing
	 * separator stops a sibling such as clips2 from matching clips. For example, cameraId "../x"
	 * resolves outside clipsDir and returns false; an IOException also counts as outside.
	 */
	private boolean isInsideClipsDir(String path) {
		try {
			String base = clipsDir.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException error) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ClipBinder();
	}
	
	/**
	 * Restarts every url from getAllDownloadUrls(true), reusing a task already in the map or
	 * creating one whose bean carries only the url. An exception ends the loop, so urls after the
	 * failing one are not started on this pass.
	 */
	public void resumeDownloads() {
		try {
			//get all task
			List<String> urls = dbOperator.getAllDownloadUrls(true);
			for (String url : urls) {
				DownloadTask task = downloadTasks.get(url);
				if (task == null) {
					DownloadBean bean = new DownloadBean();
					bean.url = url;
					task = new DownloadTask(bean, LVClipDownloadService.this, LVClipDownloadService.this);
					downloadTasks.put(url, task);
				}
				task.startDownload();
			}
		} catch (Exception error) {
			//ignore any exception
			error.printStackTrace();
		}
	}
	
	public class ClipBinder extends DownloadService.DownloadServiceStub {

		// true when the download of this url has been completed
		@Override
		public boolean startTask(String fileUrl) throws RemoteException {
			// A doneTime of 0 counts as not completed.
			return dbOperator.getCompleteTaskInfoByUrl(fileUrl).doneTime != 0L;
					
		}
		
		/**
		 * Builds a DownloadBean from the clip details and derives its video and icon paths under
		 * clipsDir/cameraId. It rejects paths outside clipsDir, then starts a task and stores it
		 * under url; returns false for a rejected camera id or a DownloaderErrorException.
		 */
		@Override
		public boolean addTask(String url, String cameraId, String cameraName, String iconUrl, 
				String recordedTime, int fileSize,long startMillis,
				String duration,int dateSuffix) throws RemoteException {
			DownloadBean bean = new DownloadBean();
			bean.url = url;
			bean.camera_id = cameraId;
			bean.camera_name = cameraName;
			bean.iconUrl = iconUrl;
			bean.recorded_at = recordedTime;
			bean.fileSize = fileSize;
			bean.create_time = startMillis;
			bean.video_duration = duration;
			bean.date = dateSuffix;
			// The current milliseconds serve as the name whenever recordedTime is null or fails to
			// parse; a parsed time is reformatted with underscores in place of dashes, spaces and
			// colons.
			String filename = String.valueOf(System.currentTimeMillis());
			if (recordedTime != null) {
				try {
					Date date = timeFormat.parse(recordedTime);
					filename = fileTimeFormat.format(date);
				} catch (ParseException error) {
					//ignore invalid filename
					filename = String.valueOf(System.currentTimeMillis());
				}
			} 
			String field= ApiClient.getSettings(getApplicationContext()).getString("mobile", "");
			// Example: cameraId cam1, stored mobile m and formatted time t give
			// clipsDir/cam1/mt.mp4 and clipsDir/cam1/mt.png; with no stored mobile the prefix is
			// empty.
			bean.savePath = clipsDir.getAbsolutePath() + "/" + cameraId + "/"+field+filename + ".mp4";
			bean.saveIconUrl = clipsDir.getAbsolutePath() + "/" + cameraId + "/"+field+filename + ".png";
			// Checked before any task exists, so a rejected camera id leaves the map untouched.
			if (!isInsideClipsDir(bean.savePath) || !isInsideClipsDir(bean.saveIconUrl)) {
				LogUtil.debug("Lelink2.LVClipDownloadService", "invalid camera id for clip url " + url);
				return false;
			}
			LogUtil.debug("Lelink2.LVClipDownloadService", "download: url:"+bean.url);
			LogUtil.debug("Lelink2.LVClipDownloadService", "download: iconUrl:"+bean.iconUrl);
			LogUtil.debug("Lelink2.LVClipDownloadService", "download: savePath:"+bean.savePath);
			LogUtil.debug("Lelink2.LVClipDownloadService", "download: saveIconUrl:"+bean.saveIconUrl);
			try {
				DownloadTask task = new DownloadTask(bean, LVClipDownloadService.this, LVClipDownloadService.this);
				downloadTasks.put(url, task);
				task.startDownload();
				LogUtil.debug("Lelink2.LVClipDownloadService", "create new downloader for clip url " + url);
				return true;
			} catch (DownloaderErrorException error) {
				error.printStackTrace();
				return false;
			}
		}

		@Override
		public boolean pauseTask(String fileUrl) throws RemoteException {
			LogUtil.debug("Lelink2.LVClipDownloadService", "query existing downloader for url " + fileUrl);
			return (downloadTasks != null && downloadTasks.get(fileUrl) != null);
		}
		
		/**
		 * Cancels the task and removes it, so it drops out of getTaskList; returns false if no
		 * task is held.
		 */
		@Override
		public boolean removeTask(String fileUrl)
				throws RemoteException {
			LogUtil.debug("Lelink2.LVClipDownloadService", "cancel clip downloading for url " + fileUrl);
			DownloadTask task = downloadTasks.get(fileUrl);
			if (task != null) {
				task.cancel();
				downloadTasks.remove(fileUrl);
				return true;
			}
			return false;
		}

		/**
		 * Resumes a held task by calling startDownload again; an unknown url returns false and
		 * creates nothing.
		 */
		@Override
		public boolean isTaskRunning(String fileUrl)
				throws RemoteException {
			LogUtil.debug("Lelink2.LVClipDownloadService", "resume clip download for url " + fileUrl);
			DownloadTask task = downloadTasks.get(fileUrl);
			if (task != null) {
				task.startDownload();
				return true;
			}
			return false;
		}
		
		/**
		 * Pauses a held task but keeps it in the map, so isTaskRunning can resume it later.
		 */
		@Override
		public boolean isTaskPaused(String fileUrl) throws RemoteException {
			DownloadTask task = downloadTasks.get(fileUrl);
			if (task != null) {
				task.pause();
				return true;
			}
			return false;

		}

		@Override
		public String getDownloadState() throws RemoteException {
			return null;
		}

		/**
		 * Turns database urls for the given flag into JSON objects, but only urls with a task in
		 * the map, so urls not yet resumed are left out. Returns null if a query or JSON call
		 * throws.
		 */
		@Override
		public String getTaskList(boolean downloading) throws RemoteException {
			try {
				LogUtil.debug("Lelink2.LVClipDownloadService", "enter getDownloadingFiles process ");
				List<String> urls = dbOperator.getAllDownloadUrls(downloading);
				JSONArray array = new JSONArray();
				for (String url : urls) {
					DownloadTask task = downloadTasks.get(url);
					if (task != null) {
						JSONObject object = new JSONObject();
						object.put("camera_id", task.getBean().camera_id);
						object.put("camera_name", task.getBean().camera_name);
						object.put("url", url);
						object.put("snapshot", task.getBean().iconUrl);
						object.put("file_size", task.getBean().fileSize);
						object.put("progress", task.getProgressPercent());
						object.put("state", task.getState());
						array.put(object);
					}
				}
				LogUtil.debug("Lelink2.LVClipDownloadService", 
						"end getDownloadingFiles process  with json string : " + array.toString());
				return array.toString();
			} catch (Exception e) {
				LogUtil.debug("Lelink2.LVClipDownloadService", 
						"end getDownloadingFiles process  failed with : " + e.toString());
			}
			return null;
		}

		@Override
		public String getCurrentTask() throws RemoteException {
			return dbOperator.getJSONArrayStringOfLocalClipsGroupByCamera();
		}

		@Override
		public String getTaskInfo(String cameraId) throws RemoteException {
			return dbOperator.getJSONArrayStringOfLocalClipsForCamera(cameraId);
		}

		/**
		 * This method and the next two delete local clip records by camera, url or file path and
		 * return dbOperator's result.
		 */
		@Override
		public boolean isTaskComplete(String cameraId) throws RemoteException {
			return dbOperator.deleteLocalClipsForCamera(cameraId);
		}

		@Override
		public boolean isTaskFailed(String fileUrl) throws RemoteException {
			return dbOperator.deleteLocalClipForUrl(fileUrl);
		}

		@Override
		public boolean hasTask(String filename) throws RemoteException {
			return dbOperator.deleteLocalClipByFilePath(filename);
		}

		/**
		 * This method and getTaskStatus return captured-image JSON from the database, grouped by
		 * camera or for one camera.
		 */
		@Override
		public String getVersion() throws RemoteException {
			return dbOperator.getCapturedImagesGroupByCamera();
		}

		@Override
		public String getTaskStatus(String cameraId) throws RemoteException {
			return dbOperator.getCapturedImagesForCamera(cameraId);
		}
		
		/**
		 * cancelTask, retryTask and deleteTask delete captured-image records for a camera, a url
		 * or a list of camera ids.
		 */
		@Override
		public void cancelTask(String status) throws RemoteException {
			dbOperator.deleteCapturedImagesForCamera(status);
		}

		@Override
		public void retryTask(String url) throws RemoteException {
			dbOperator.deleteCapturedImage(url);
		}

		@Override
		public void deleteTask(String cameraId) throws RemoteException {
			dbOperator.deleteCapturedImageByCameraIds(cameraId);
		}

		/**
		 * canResume and canStart delete local clips by camera ids or urls and return the
		 * database's result.
		 */
		@Override
		public boolean canResume(String cameraId) throws RemoteException {
			return dbOperator.deleteLocalClipsByCameraIds(cameraId);
		}

		@Override
		public boolean canStart(String url) throws RemoteException {
			return dbOperator.deleteLocalClipsByUrls(url);
		}

		/**
		 * Returns the snapshots path only when dirsReady is set; before initialize the field falls
		 * back to the cache dir, but dirsReady is still false, so the result is null.
		 */
		@Override
		public String getLog() throws RemoteException {
			if(snapshotsDir==null)
				snapshotsDir=getCacheDir();
			if (dirsReady && snapshotsDir.exists()) {
				return snapshotsDir.getAbsolutePath();
			}
			return null;
		}

		/**
		 * Follows the same rule as getLog, for the clips directory.
		 */
		@Override
		public String getError() throws RemoteException {
			if(clipsDir==null)
				clipsDir=getCacheDir();
			if (dirsReady && clipsDir.exists()) {
				return clipsDir.getAbsolutePath();
			}
			return null;
		}

		/**
		 * resumeTask and clearTask delete captured images by file paths or by ids.
		 */
		@Override
		public void resumeTask(String id) throws RemoteException {
			dbOperator.deleteCaptureImageByFilepaths(id);
		}

		@Override
		public void clearTask(String filename) throws RemoteException {
			dbOperator.deleteCaptureImageByIDs(filename);
		}


		/**
		 * Inserts the image file named by filename into the system media store, with cameraid as
		 * title and description, then records it in the database under the returned path. A
		 * missing file returns false and adds no record.
		 */
		@Override
		public boolean addTaskSimple(String url, String cameraid, String filename, long startriggerL,
				int dateNum) throws RemoteException {
			try {
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), filename, cameraid, cameraid);
				LogUtil.debug("Lelink2.LVClipDownloadService", "create new image bitmap" + path);
				boolean flag = dbOperator.addCapturedImage(url, cameraid, filename, path, startriggerL,dateNum );
				return flag;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Restarts pending downloads through resumeDownloads.
		 */
		@Override
		public void stopService() throws RemoteException {
		
			resumeDownloads();
		}

	
	}

}
