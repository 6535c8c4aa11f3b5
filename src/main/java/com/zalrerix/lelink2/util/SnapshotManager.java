/*
 * Manages the app's directory on external storage and per-camera snapshot images shown as view
 * backgrounds. loadSnapshot first shows whatever cached file is fresh enough and, if a refresh is
 * due, requests a new snapshot. The response arrives on a Handler; its base64 content is saved as
 * the small snapshot, and showSnapshot runs again to display it. A single shared instance holds
 * the Context that Glide needs. Until setContext is called, snapshot views get the default
 * drawable and the other loaders do nothing.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.CameraRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotManager {
	
	private final String tag = "LVShowSnapshot";
	/**
	 * Default path; the static block below resolves it from the directory on disk and keeps this
	 * value when creating the directory fails.
	 */
	private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lelink2/";
	private Context context = null;
	
	static {
		
		File file = new File(Environment.getExternalStorageDirectory(), "/lelink2");
		if(!file.exists()) {
			if(PathUtil.ensureDirectory(file))
				baseDir = file.getAbsolutePath() + "/";
		} else {
			baseDir = file.getAbsolutePath() + "/";
		}
	}
	
	public static String getBaseDir() {
		return baseDir;
	}
	
    public static String getCrashDir() {
		return baseDir + "/lelink_crash/";
	}
    
    public static String getCrashLogPath() {
		return baseDir + "/lelink_crash/lelink_crash";
	}
	
	/**
	 * baseDir already ends with "/", so these "/"-prefixed suffixes produce a doubled slash.
	 */
	public static String getSnapshotDir() {
		return baseDir + "/snapshots";
	}

	public static String getPicYuzhidianDir(){
		return baseDir + "/pic_yuzhidians";
	}
	
	/**
	 * Big and small snapshots share one directory and differ only by the suffix after the camera
	 * id.
	 */
	public static String getBigSnapshotPath(String cameraId) {
		return baseDir + "/snapshots/"+cameraId+"snapshot_big.jpg";
	}
	
	public static String getSmallSnapshotPath(String cameraId) {
		return baseDir + "/snapshots/"+cameraId+"snapshot_small.jpg";
	}

	private static SnapshotManager instance = null;
	/**
	 * Created lazily on first call and reused afterwards.
	 */
	public static SnapshotManager getInstance() {
		if(instance != null)
			return instance;
		instance = new SnapshotManager();
		return instance;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Must be called on a thread with a Looper, since the Handler is created with the no-argument
	 * constructor on the current thread; the response is handled on that same thread.
	 */
	public void loadSnapshot(String cameraId, View view) {
		
		// first, show the snapshot
		boolean reload_snapshot = showSnapshot(cameraId, view);
		
		if(!reload_snapshot) {
			return;
		}
		
		// create handler
		 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1080:
					onSnapshotResponse(msg);
					break;
				default:
					break;
				}				
			}				
		};
		
		// The status 1080 ties the response to the case handled above; the view and camera id
		// travel inside the response so the callback knows what to refresh.
		int qos = 1;
		CameraRequest request = new CameraRequest(cameraId);
		HttpResponse2 response = new HttpResponse2(1080, qos);
		response.putViewParam("imageview", view);
		response.putStringParam("camera_id", cameraId);
		
		ApiClient.sendRequestWithAuth(handler, request, response);
	}
	
	private String getValidSnapshotPath(String cameraId) {
		if(TextUtils.isEmpty(cameraId))
			return "";
		
		String path = getBigSnapshotPath(cameraId);
		File file = new File(path);
		if(file.exists() == false)
			return "";
		
		long filemtime = file.lastModified();
		long cur_tick = System.currentTimeMillis();
		// Age is counted in whole hours, truncated: a file 23 h 59 min old gives 23 and is still
		// used, while one 24 h old gives 24 and is rejected.
		long elapsed = (cur_tick - filemtime) / (60 * 60 * 1000l);
		if(elapsed >= 24)
			return "";
		
		return path;
	}
	
	// 0: no small snapshot, 1: small snapshot under an hour old, 2: older small snapshot
	private int getSnapshotState(String cameraId) {
		if(TextUtils.isEmpty(cameraId))
			return 0;
		
		String path = getSmallSnapshotPath(cameraId);
		File file = new File(path);
		if(file.exists() == false)
			return 0;
		
		long filemtime = file.lastModified();
		long cur_tick = System.currentTimeMillis();
		// Age is counted in whole minutes: 59 min 59 s gives 59 and state 1, while 60 min gives
		// state 2.
		long elapsed = (cur_tick - filemtime) / (60 * 1000l);
		if(elapsed < 60)
			return 1;
		else
			return 2;
	}
	
	/**
	 * Picks the file to show and reports whether a fresh snapshot should be fetched. A big
	 * snapshot under a day old is shown with no reload. Otherwise a small snapshot under an hour
	 * old is shown with no reload, and an older small one is shown and reloaded. With no small
	 * snapshot, the stale big one is shown if present and a reload is requested.
	 */
	private boolean showSnapshot(String cameraId, View view) {
		
		// show big snapshot
		boolean reload_snapshot = false;
		boolean found_cur = false;
		String path = getValidSnapshotPath(cameraId);
		if(TextUtils.isEmpty(path) == false) {
			found_cur = true;
		} else {
			int state = getSnapshotState(cameraId);
			if(state == 0) {
				reload_snapshot = true;
				path = getBigSnapshotPath(cameraId);
				File file = new File(path);
				if(file.exists()) {
					found_cur = true;
				} else {
					found_cur = false;
				}
			} else if(state == 1) {
				path = getSmallSnapshotPath(cameraId);
				found_cur = true;
			} else if(state == 2) {
				path = getSmallSnapshotPath(cameraId);
				found_cur = true;
				reload_snapshot = true;
			}
		}
	
		if(found_cur && context != null) {
			// A null tag counts as online, and a Boolean false tag shows the image in grayscale;
			// any other tag type makes the cast throw.
			final boolean isOnLine = view.getTag() == null || (Boolean) view.getTag();
			SimpleTarget target = new SimpleTarget() {
				@Override
				public void onResourceReady(Object resource, GlideAnimation animation) {
					showDrawable((Drawable)resource,animation);
				}

				public void showDrawable(Drawable drawable, GlideAnimation<? super Drawable> animation) {
					if (drawable != null) {
						if (!isOnLine) {
							Bitmap bit = BitmapUtil.drawableToGrayBitmap(drawable);
							view.setBackground(new BitmapDrawable(bit));
						} else {
							view.setBackground(drawable);
						}
					}else{
						view.setBackgroundResource(R.drawable.camera_default);
					}
				}
			};
			// Memory and disk caches are skipped so that a file rewritten at the same path is read
			// again.
			Glide.with(context)
					.load(path)
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(target);
		} else {
			view.setBackgroundResource(R.drawable.camera_default);
		}

		return reload_snapshot;
	}
	
	/**
	 * Data is saved only for a 200 HTTP code with result 2000. In every case the snapshot is shown
	 * again, and the reload flag that showSnapshot returns is ignored here, so no further request
	 * follows.
	 */
	private void onSnapshotResponse(Message msg) {
		HttpResponse2 response = (HttpResponse2) msg.obj;
		String cameraId = response.getStringParam("camera_id");
		View view = response.getViewParam("imageview");
		if(msg.arg1 == 200 && msg.arg2 == 2000) {
			
			JSONObject outerJson = response.getJson();
			try {
				// A JSON null content is skipped; a decode or write failure is caught and printed.
				if(outerJson.optString("content") != null) {
					String base64Content = outerJson.getString("content");
					if(!outerJson.isNull("content")) {
						PathUtil.createDirectory(getSnapshotDir());
						saveBase64Image(base64Content, getSmallSnapshotPath(cameraId));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showSnapshot(cameraId, view);
	}
	
    private void saveBase64Image(String base64ImageString, String fileFullPath) throws Exception {
        // Overwrites any previous small snapshot at the same path.
        byte[] bytes = Base64.decode(base64ImageString, Base64.DEFAULT);
        FileOutputStream stream = new FileOutputStream(fileFullPath);
        try {
            stream.write(bytes);
        } finally {
            stream.close();
        }
    }

	 /**
	  * Each loader does nothing while no context has been set.
	  */
	 public void loadResourceImage(int resourceId, ImageView imageView){
		 if (context != null) {
			 Glide.with(context).load(resourceId).into(imageView);
		 }
	 }

	public void loadImageWithPlaceholder(String url, int resourceId, ImageView imageView){
		if (context != null) {
			Glide.with(context).load(url).placeholder(resourceId).into(imageView);
		}
	}

	public void loadImageUrl(String imagrUrl, ImageView image){
		if (context != null) {
			Glide.with(context).load(imagrUrl).into(image);
		}
	}
}
