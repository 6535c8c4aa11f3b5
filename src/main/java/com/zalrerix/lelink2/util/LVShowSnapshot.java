/*
 * Manages camera snapshot thumbnails on external storage and loads other images with Glide. Every
 * snapshot path derives from a root folder resolved once at class load. showSnapshot first tries a
 * recent cached file for the camera. When none exists, it shows the default image and asks the
 * server through LVAPI; the handler saves the returned base64 image as the small snapshot and
 * refreshes the same view. The Glide helpers need setContext on the shared instance first.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetCameraSnapshot;
import com.zalrerix.lelink2.api.LVHttpResponse;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LVShowSnapshot {
	
	private static String lelink2RootPath = "";
	
	static {
		File fileCamera = new File(Environment.getExternalStorageDirectory(), "/lelink2");
		if (!fileCamera.exists()) {
			boolean b = fileCamera.mkdirs();
			if (!b) {
				lelink2RootPath = null;
			} else {
				lelink2RootPath = fileCamera.getAbsolutePath() + "/";
			}
		} else {
			lelink2RootPath = fileCamera.getAbsolutePath() + "/";
		}
	}
	
	public static String getRootPath() {
		return lelink2RootPath;
	}

	public static String getCrashDir() {
		return lelink2RootPath + "/lelink_crash/";
	}

	public static String getCrashDirPath() {
		return lelink2RootPath + "/lelink_crash/lelink_crash";
	}

	public static String getSnapshotDirPath() {
		return lelink2RootPath + "/snapshots";
	}

	public static String getPicEditDirPath() {
		return lelink2RootPath + "/pic_yuzhidians";
	}

	public static String getSnapshot_BigFilePath(String camera_id) {
		return lelink2RootPath + "/snapshots/" + camera_id + "snapshot_big.jpg";
	}

	public static String getSnapshot_SmallFilePath(String camera_id) {
		return lelink2RootPath + "/snapshots/" + camera_id + "snapshot_small.jpg";
	}
	
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static LVShowSnapshot showSnapshot = null;
	/**
	 * Set by setContext and read only by the Glide loaders.
	 */
	private Context context = null;
	
	private LVShowSnapshot() {
	}
	
	public static LVShowSnapshot getInstance() {
		if (LVShowSnapshot.showSnapshot != null) {
			return LVShowSnapshot.showSnapshot;
		} else {
			LVShowSnapshot.showSnapshot = new LVShowSnapshot();
			return LVShowSnapshot.showSnapshot;
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * A cached image is shown at once when one is found. Otherwise the default image is shown and
	 * a server request goes out, carrying the view and camera id in the response so the handler
	 * updates the right view.
	 */
	public void showSnapshot(final String camera_id, final View imageView) {
		boolean havePic = setCameraLocalOrDefaultSnapshot(camera_id, imageView);
		if (havePic==false) {
			// A no-argument Handler binds to the calling thread's looper, so showSnapshot must run
			// on a thread that has one, such as the UI thread. Only message code 1080, the code
			// given to the response below, is acted on.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 1080:
						handleGetCameraSnapshot(message);
						break;
					default:
						break;
					}
				}
			};
			LVGetCameraSnapshot req = new LVGetCameraSnapshot(camera_id);
			LVHttpResponse resp = new LVHttpResponse(1080, 1);
			resp.putExtra("imageview", imageView);
			resp.putExtra("camera_id", camera_id);
			LVAPI.execute(handler, req, resp);
		}
	}
	
	/**
	 * Picks which cached file to decode. A big file under 5 minutes old wins; next a small file
	 * under 5 minutes old; otherwise any big file, then any small file. Example: big 10 minutes
	 * old and small 2 minutes old gives the small image; both 10 minutes old gives the big one. A
	 * null camera id returns null.
	 */
	private Drawable findCameraLocalSnapshot(String camera_id) {
		if (camera_id == null) {
			return null;
		}

		String path_big = getSnapshot_BigFilePath(camera_id);
		String path_small = getSnapshot_SmallFilePath(camera_id);
		File file_big = new File(path_big);
		File file_small = new File(path_small);
		
		boolean bBig = false;
		if (!file_big.exists()) {
			bBig = false;
		} else {
			long lastModified = file_big.lastModified();
			long curTime = System.currentTimeMillis();
			long duration = curTime - lastModified;
			// Integer division truncates, so a file 4 min 59 s old counts as 4 minutes and is
			// still fresh.
			long minutes = duration / (1000 * 60);
			if (minutes < 5) {
				bBig = true;
			} else {
				bBig = false;
			}
		}
		
		Drawable drawable = null;

		if (bBig == true) {
			drawable = Drawable.createFromPath(path_big);
		} else {
			if (!file_small.exists()) {
				drawable = file_big.exists() ? Drawable.createFromPath(path_big) : null;
			} else {
				long lastModified = file_small.lastModified();
				long curTime = System.currentTimeMillis();
				long duration = curTime - lastModified;
				long minutes = duration / (1000 * 60);
				if (minutes < 5) {
					drawable = Drawable.createFromPath(path_small);
				} else {
					drawable = file_big.exists() ? 
							Drawable.createFromPath(path_big) : Drawable.createFromPath(path_small);
				}
			}
		}
		
		return drawable;
	}
	
	/**
	 * Returns false only when no cached image was found and the default drawable was shown
	 * instead; showSnapshot uses this to decide whether to fetch.
	 */
	private boolean setCameraLocalOrDefaultSnapshot(String camera_id, View imageView) {
		Drawable drawable = findCameraLocalSnapshot(camera_id);
		boolean b = true;
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		} else {
			imageView.setBackgroundResource(R.drawable.camera_default);
			b = false;
		}
		return b;
	}
	
	private void handleGetCameraSnapshot(Message msg) {
		LVHttpResponse resp = (LVHttpResponse)msg.obj;
		String camera_id = resp.getStringExtra("camera_id");
		View imageView = resp.getViewExtra("imageview");
		// The content is saved only when arg1 is 200 and arg2 is 2000. On any other result, or if
		// decoding or writing fails, the view is still refreshed below from whatever is cached, or
		// the default image.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			JSONObject json = resp.getJSONData();
			try {
				if (!json.isNull("content")) {
					String content = json.getString("content");
					if (!content.equals(org.json.JSONObject.NULL)) {
						// The decoded image becomes the small snapshot file. Once it exists,
						// FileUtil.autoClear runs on the snapshot folder with an age of 120 * 60 *
						// 1000 = 7,200,000 ms.
						decoderBase64File(content, getSnapshot_SmallFilePath(camera_id));
						if (FileUtil.isFileExist(getSnapshot_SmallFilePath(camera_id))) {
							FileUtil.autoClear(LVShowSnapshot.getSnapshotDirPath(), 120 * 60 * 1000);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		//更新view
		setCameraLocalOrDefaultSnapshot(camera_id, imageView);		
	}
	
	/**
	 * Decodes the whole string in memory and overwrites the file at savePath. The finally block
	 * closes the stream even when the write fails. Bad base64 or I/O errors propagate to the
	 * caller's catch blocks.
	 */
	private void decoderBase64File(String base64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);  //请进行异常捕获。
		FileOutputStream out = new FileOutputStream(savePath);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Each of the three Glide loaders does nothing until setContext has supplied a context. The
	 * String versions load from a path or URL string, one of them showing a placeholder resource
	 * while loading.
	 */
	public void loadPicToImageView(int resourceId, ImageView imageView) {
		if (context != null) {
			Glide.with(context).load(resourceId).into(imageView);
		}
	}
	
	public void loadPicToImageView(String str, int placeholderID, ImageView imageView) {
		if (context != null) {
			Glide.with(context).load(str).placeholder(placeholderID).into(imageView);
		}
	}
	
	public void loadPicToImageView(String str, ImageView imageView) {
		if (context != null) {
			Glide.with(context).load(str).into(imageView);
		}
	}
	
}
