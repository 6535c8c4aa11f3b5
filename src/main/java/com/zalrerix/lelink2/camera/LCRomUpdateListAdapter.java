/*
 * Lists firmware releases held as JSON objects in dataArray, one row per release showing its
 * version and content, with a download button and an install button. Download runs on a worker
 * thread that saves the file named by the last segment of the release url under filePath. It then
 * posts to messageHandler, which checks the saved file's MD5 against the release and sets the
 * button's text and clickability. Install first asks the camera, whose address is looked up by
 * camera_id, whether it can upgrade, and uploads the checked file only on a "0" reply. camera_id
 * is empty until setCamera_id is called.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.more.FileDownloader;
import com.zalrerix.lelink2.more.DownloadCallback;
import com.zalrerix.lelink2.util.MD5Util;
import com.zalrerix.lelink2.util.HttpUploader;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LCRomUpdateListAdapter extends LVBaseAdapter {
	private FinalHttp mHttp;
	private Context mContext;
	/**
	 * Message codes for messageHandler; the handler built in the constructor dispatches on these
	 * two values and ignores any other.
	 */
	private final int downloadSuccess = 2,downloadError = 3;
	private String camera_id = "";
	private String filePath = "";
	public LCRomUpdateListAdapter(Activity act, Handler handler) {
		super(act, handler);
		mContext = act;
		mHttp = new FinalHttp();
		// Directory for downloaded firmware; every saved, checked or uploaded file is this path
		// plus "/" plus the last segment of the release url.
		filePath = Environment.getExternalStorageDirectory() + "/lelink2/versions";
		// Replaces messageHandler with one bound to the constructing thread's Looper, so results
		// posted from download threads update buttons on that thread.
		messageHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case downloadSuccess:
					downloadSuccess(msg);
					break;
				case downloadError:
					downloadError(msg);
					break;
				default:
					break;
				}
			}
			
		};
	}

	/**
	 * @Description 设置摄像头ID
	 * @Params [camera_id]
	 * @Return void
	 */
	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}
	/**
	 * @Description 下载成功,校验文件MD5并更新按钮状态
	 * @Params [msg]
	 * @Return void
	 */
	private void downloadSuccess(Message msg){
		// arg2 holds the list position read from the button tag when the download began; the
		// button itself arrives as obj.
		int pos = msg.arg2;
		try {
			Button btn = (Button) msg.obj;
			JSONObject jsonObj = dataArray.getJSONObject(pos);
			String md5 = jsonObj.optString("md5");
			String urlName = jsonObj.optString("url");
			int pos1 = urlName.lastIndexOf("/");
			String fileName = urlName.substring(pos1 + 1, urlName.length());
			File file = new File(filePath + "/" + fileName);
				String fileMD5 = MD5Util.getFileMD5String(file);
				if (fileMD5.equals(md5)) {
					btn.setText("\u5df2\u4e0b\u8f7d\uff01");
					//文件校验完毕，该按钮不可用，即禁止再次下载！
					btn.setClickable(false);
				} else {
					// On a mismatch the button stays clickable so the download can be tried again.
					btn.setText("\u4e0b\u8f7d\u7684\u6587\u4ef6MD5\u6821\u9a8c\u5931\u8d25\uff01");
					btn.setClickable(true);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void downloadError(Message msg){
		// Only the button travels in the message, so its label is reset without looking up the row
		// position.
		Button btn = (Button) msg.obj;
		btn.setText("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
		//下载失败，允许下载
		btn.setClickable(true);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; tags and listeners are set anew on every call so a reused view acts
		// for the current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lcrom_update_listitem, null);
		}
		try {
			JSONObject json = dataArray.getJSONObject(position);
			TextView tv_rom = (TextView) ViewHolder.get(convertView, R.id.tv_rom);
			tv_rom.setText(json.optString("version"));
			TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.content);
			tv_content.setText(json.optString("content"));
			Button btn_download = (Button) ViewHolder.get(convertView, R.id.btn_download);
			Button btn_install = (Button) ViewHolder.get(convertView, R.id.btn_install);
			// The position is stored on the button and read back at click time, so the click uses
			// whatever position the view was last bound to.
			btn_download.setTag(R.id.rom_update_pos, position);
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String  url;
					Integer clickPos = (Integer) v.getTag(R.id.rom_update_pos);
					try {
						String urlName = dataArray.getJSONObject(clickPos).optString("url");
						url =  urlName;
						int pos = urlName.lastIndexOf("/");
						final String fileName = urlName.substring(pos + 1, urlName.length());
						Thread t = new Thread() {
							private FileDownloader downLoadUtil;
							@Override
							public void run() {
								downLoadUtil = new FileDownloader();
								File file = new File(filePath);
								try {
									// download returns the bytes written; success is posted only
									// when that count equals the reported content length and is
									// nonzero, so a short or empty transfer posts no success.
									int downSize = downLoadUtil.download(url, file, fileName,callback);
									if ( downSize == downLoadUtil.getContentLength() && downSize != 0) {
										Message msg = messageHandler.obtainMessage();
										msg.what = downloadSuccess;
										msg.arg2 = clickPos;
										msg.obj = btn_download;
										messageHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								super.run();
							}
							// Errors reported by the downloader go back through messageHandler
							// with the button, where downloadError makes it clickable again.
							DownloadCallback callback = new DownloadCallback() {
								@Override
								public void onError(String msg) {
									// 携带按钮，供失败处理时恢复按钮状态
									messageHandler.obtainMessage(downloadError, btn_download).sendToTarget();
								}
							};

						};
						t.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The install button carries the whole release JSON rather than the position.
			btn_install.setTag(R.id.rom_update_pos, json);
			btn_install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The camera is reached on port 8080 at the IP found for camera_id; chkupgrade
					// is asked first, and only the reply "0" starts the upload.
					String localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
					String url = "http://"+ localip + ":8080/chkupgrade";
					mHttp.get(url, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (t.toString().equals("0")) {
								Thread installThread = new Thread() {


									@Override
									public void run() {
										// Runs off the main thread because hashing and uploading
										// the file can take long; the release JSON is read back
										// from the clicked view's tag.
										JSONObject jsonInfo = (JSONObject) v.getTag(R.id.rom_update_pos);
										String urlName = jsonInfo.optString("url");
										int  pos = urlName.lastIndexOf("/");
										String fileName = urlName.substring(pos + 1, urlName.length());
										String localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
										File file = new File( filePath + "/" + fileName);
										String fileMD5 = null;
										try {
											fileMD5 = MD5Util.getFileMD5String(file);
										} catch (IOException e1) {
											fileMD5 = jsonInfo.optString("md5");
										}
										// A file that differs from the release's MD5 is not sent to the camera.
										if (!fileMD5.equals(jsonInfo.optString("md5"))) {
											return;
										}
										// Sends the file under the field "file" with the release's
										// vendor, type, path and MD5, and reboot set to true;
										// upload exceptions are only printed, so nothing reaches
										// the UI.
										String url = "http://"+ localip + ":8080/upgradebin";
										Map<String, String> mapParams = new HashMap<String, String>();
										mapParams.put("reboot","true");
										mapParams.put("vendor",jsonInfo.optString("romvendor"));
										mapParams.put("type",jsonInfo.optString("romtype"));
										mapParams.put("md5", fileMD5);
										mapParams.put("path", jsonInfo.optString("rompath"));
										Map<String, File> mapFile = new HashMap<String, File>();
										mapFile.put("file", file);
										try {
											HttpUploader.upload(url, mapParams, mapFile, null);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										super.run();
									}

								};
								installThread.start();
							}else {
								// Any reply other than "0" only shows a toast and uploads nothing.
								ToastUtil.showToast(mContext, "\u5f53\u524d\u6444\u50cf\u5934\u6709\u6570\u636e\u6b63\u5728\u4f20\u8f93\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01");
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtil.showToast(mContext, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
						}
					});
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		 // Returns 0 for a null or empty array, otherwise the array length.
		 return (dataArray == null || dataArray.length() == 0) ? 0:dataArray.length();
	}

}
