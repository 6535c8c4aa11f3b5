/*
 * A list adapter for one camera's recorded clips, with showType choosing the data source: 0 reads
 * cloud clips from the JSON dataArray through getItemView, and any other value reads Record items
 * through getItemView1. setCameraParams should be called first, because the row URLs are built
 * from camera_id, localip and the download server. Each row keeps its URLs and metadata as view
 * tags, and a click reads them back to start LVZebraForClipActivity for a result. For showType 2 a
 * click first asks the server for the media state, and playback starts only when that reply on
 * messageHandler reports success. An empty source shows a single placeholder row.
 */
package com.zalrerix.lelink2.clips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetMobileMediaStateRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVDrawableManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LVCameraClipsListAdapter extends LVBaseAdapter {
	private String camera_name = null;
	private String camera_id = null;
	private String ss_ip = null;
	private String download_server = null;
	private String localip = null;
	Date date = new Date();
	/**
	 * Display format for row times: two-digit year and no seconds.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");//显示
	/**
	 * Format that timestamp strings are parsed with before display: four-digit year, with seconds.
	 */
	SimpleDateFormat oriFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String clipsStorage = "Y";
	/**
	 * 0 selects cloud JSON rows; 1 builds LAN URLs on localip port 8080; other values build
	 * service URLs, and 2 also checks media state on click.
	 */
	private int showType = 0;
	/**
	 * The row last clicked in showType 2, read back when the media-state reply arrives.
	 */
	private View viewCurr = null;
		
	public LVCameraClipsListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		// Replies to getMobileMediaState arrive here with what code 1071.
		messageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {    	        	
	            switch (msg.what) {
	            case 1071:
	            	handleGetMobileMediaState(msg);
	            	break;
	            default:
	            	break;
	            }
	        }
	    };
	}
	
	public void setCameraParams(String camera_id, String camera_name, String ss_ip, String localip, int showType) {
		this.camera_id = camera_id;
		this.camera_name = camera_name;
		// The server is read from the system property "clips.download.server", with a fixed
		// fallback, on every call.
		this.download_server = System.getProperty("clips.download.server", "8.8.8.8");
		this.ss_ip = ss_ip;
		this.localip = localip;
		this.showType = showType;
	}
	
	public void setLocalList(List<Record> list) {
		// A null list leaves items null, so getCount returns 0. Otherwise the records are copied
		// into a new list, and later changes to the caller's list do not reach the adapter.
		this.items = (list == null) ? null : new ArrayList<RecordInfo>(list);
	}

	public void extendLocalList(List<Record> list) {
		if (list == null) return;
		// The list is created on the first extension, so extending after setLocalList(null) still
		// works.
		if (this.items == null) this.items = new ArrayList<RecordInfo>();
		this.items.addAll(list);
	}

	@Override
	public int getCount() {
		// A null source gives 0 rows and an empty source gives 1 row for the placeholder;
		// otherwise there is one row per entry. For example, 3 clips give 3 rows and 0 clips give
		// 1.
		if(showType == 0){
			if (dataArray == null)
				return 0;
			if (dataArray.length() == 0)
				return 1;
			return dataArray.length();
		}else{
			if (items == null)
				return 0;
			if (items.size() == 0)
				return 1;
			return items.size();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if(showType == 0){
			// The placeholder is inflated fresh each time and is not recycled.
			if (position == 0 && dataArray.length() == 0) {
				view = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);
				TextView null_list_item = (TextView) view.findViewById(R.id.null_list_item);
				null_list_item.setText(R.string.null_list_camera_clips);
			} else {
				view = getItemView(position, convertView, parent);
			}
		}else{
			// Only position 0 can reach this with an empty list, since getCount returns 1 in that
			// case.
			if ((position == 0 && this.items == null) || (position == 0 && this.items.size() <= 0))  {
				view = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);
				TextView null_list_item = (TextView) view.findViewById(R.id.null_list_item);
				null_list_item.setText(R.string.null_list_camera_clips);
			} else {
				view = getItemView1(position, convertView, parent);
			}			
		}
		return view;
	}
	
	
	private View getItemView1(int position, View convertView, ViewGroup parent) {
		try {
			
			Record clip = (Record) this.items.get(position);
			ViewHolder holder;
			View v;
			String file_path,snapshot_path,delete_path;
			if(showType==1){
				// The LAN server keeps a file under a directory named by the first 8 characters of
				// its name. For example, "abcdefgh_x.mp4" resolves to /rec/abcdefgh/abcdefgh_x.mp4
				// on port 8080 of localip. A name shorter than 8 characters throws, and the catch
				// below returns null for the row.
				file_path = "http://"+localip+":8080/rec/"+clip.getFilePath().substring(0,8)+"/"+clip.getFilePath();
				snapshot_path  = "http://"+localip+":8080/rec/"+clip.getImgPath().substring(0,8)+"/"+clip.getImgPath();
				// In this mode the delete path is the same as the file path.
				delete_path = "http://"+localip+":8080/rec/"+clip.getFilePath().substring(0,8)+"/"+clip.getFilePath();
			}else{
				// Camera id and file name are URL-encoded as UTF-8 for use as query values. The
				// image id is the first 14 characters of the image path.
				String encodedCameraId = URLEncoder.encode(camera_id, "UTF-8");
				String encodedFileName = URLEncoder.encode(clip.getFilePath(), "UTF-8");
				file_path = "http://"+"media.service.example:443/v1" + "/devices/mobile/media?device_id="+encodedCameraId+"&media_name="+encodedFileName;
				snapshot_path = "http://"+ "api.service.example:443/v1"+"/localstorage/getRecordImg?img_id="+URLEncoder.encode(clip.getImgPath().substring(0,14), "UTF-8")+"&camera_id="+encodedCameraId;
				delete_path = "http://"+"api.service.example:443/v1"+"/localstorage/deleteRecord?file_name="+encodedFileName+"&camera_id="+encodedCameraId;
			}
			// A recycled view without a record_path tag, such as the placeholder, is discarded and
			// a fresh row is inflated.
			if(convertView == null || convertView.getTag(R.id.record_path) == null) {
				v = inflater.inflate(R.layout.clip, null);
				holder = new ViewHolder();
				holder.clip_snapshot = ((ImageView) v.findViewById(R.id.clip_snapshot));
				holder.iv_play = ((ImageView) v.findViewById(R.id.iv_play));
				holder.blue_circle = ((Button) v.findViewById(R.id.blue_circle));
				holder.clip_created_at = (TextView) v.findViewById(R.id.clip_created_at);
				holder.rl_lx = (RelativeLayout) v.findViewById(R.id.rl_lx);
				holder.cunchuleixing = (ImageView) v.findViewById(R.id.cunchuleixing);
                holder.cunchuleixing_text = (TextView) v.findViewById(R.id.cunchuleixing_text);
				v.setTag(holder);
			} else {
				String orig = (String) convertView.getTag(R.id.record_path);
				// A recycled row that already shows this file path is returned unchanged, which
				// skips the image fetch and the tag updates.
				if(orig.equals(file_path)) {
					return convertView;
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
			}
			
			LVResourceManager.getResourceManager(activity).setBackgroundDrawable(holder.blue_circle, "time_line");
			
			// Here the download URL and the play URL are both the file path.
			final String download_url = file_path;
			final String clip_url = file_path;
			
			LogUtil.info(logTag, "got camera clips url : " + snapshot_path);
			LVDrawableManager drawableManager = LVDrawableManager.getInstance();
			// The snapshot is loaded off the UI thread into the row's image view.
			drawableManager.fetchDrawableOnThread(snapshot_path, holder.clip_snapshot);
			
			
			v.setTag(R.id.download_url, download_url);
			v.setTag(R.id.clip_url, clip_url);
			v.setTag(R.id.download_server, download_server);
			v.setTag(R.id.camera_name, camera_name);
			v.setTag(R.id.camera_id, camera_id);
			v.setTag(R.id.clip_snapshot_url, snapshot_path);

			// Seconds are written as 00 so the string matches oriFromat, which parses it again
			// below for display.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
			String fdate = sf.format(clip.getStartDate());
			v.setTag(R.id.recorded_at, fdate);
			v.setTag(R.id.record_path, file_path);
			v.setTag(R.id.delete_path, delete_path);
			v.setTag(R.id.delete_filename, clip.getFilePath());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the video-on-Wi-Fi-only setting is on and there is no Wi-Fi, a dialog
					// offers the network settings screen instead of playback; the cancel listener
					// does nothing.
					if (!networkAvailableForVideo()) {
						LVDialog dialog = new LVDialog(activity);
						dialog.setMessage(R.string.camera_video_play_wifi_only);

						View.OnClickListener okListener = new View.OnClickListener() {     
		    	            public void onClick(View v) { 
		    	            	Intent intent = new Intent(activity, LCNetPreferenceActivity.class);
								activity.startActivity(intent);
		    	            }       
		    	        };
		    	        
		    	        View.OnClickListener cancelListener = new View.OnClickListener() {     
		    	            public void onClick(View v) {
		    	            }       
		    	        };
		    	        
		    	        dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);
		    	        dialog.show();	
					}else{
						// showType 2 waits for the server's media-state reply before playing, and
						// keeps the clicked view for that reply.
						if(showType == 2){
							viewCurr = v;
							getMobileMediaState(camera_id,clip.getFilePath());
						}else{
							// Other modes start playback at once from the clicked row's tags, with
							// request code 1 for the result.
							Intent intent = new Intent(activity, LVZebraForClipActivity.class);
							intent.putExtra("clip_source", 0);
							intent.putExtra("rtsp_url", file_path);
							intent.putExtra("camera_name", (String) v.getTag(R.id.camera_name));
							intent.putExtra("camera_id", (String) v.getTag(R.id.camera_id));
							intent.putExtra("clip_id", (String) v.getTag(R.id.clip_id));
							intent.putExtra("clip_snapshot_url", (String) v.getTag(R.id.clip_snapshot_url));
							intent.putExtra("recorded_at", (String) v.getTag(R.id.recorded_at));
							intent.putExtra("download_url", (String) v.getTag(R.id.download_url));
							intent.putExtra("record_path", (String) v.getTag(R.id.record_path));
							intent.putExtra("localip", localip);
							intent.putExtra("showType", showType);
							intent.putExtra("delete_path", (String) v.getTag(R.id.delete_path));//删除地址
							intent.putExtra("delete_filename", (String) v.getTag(R.id.delete_filename));//删除的文件名
							activity.startActivityForResult(intent,1);
						}
					}
				}
			});
			// fdate comes from SimpleDateFormat.format and is never null, so the date text is
			// always set. A parse failure keeps the unformatted string.
			String dateString = fdate;
			if(dateString != null) {
				try {
					dateString = format.format(oriFromat.parse(dateString));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(dateString != null)
				holder.clip_created_at.setText(dateString);
			// Record rows get the local-storage label and the tf drawable.
			holder.cunchuleixing_text.setText("本地存储");
			holder.cunchuleixing.setImageResource(R.drawable.tf);
			return v;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public View getItemView(int position, View convertView, ViewGroup parent) {
		try {
			// A JSONException, for example from a missing clip_id, file_path, download_url or
			// length, is printed and the row view is null.
			JSONObject clip = (JSONObject) this.dataArray.get(position);
			ViewHolder holder;
			View v;
			// Recycling is keyed on the clip_id tag. A view that already has this clip_id is
			// returned as it is, and one with another id is rebound.
			if(convertView == null || convertView.getTag(R.id.clip_id) == null) {
				v = inflater.inflate(R.layout.clip, null);
				holder = new ViewHolder();
				holder.clip_snapshot = ((ImageView) v.findViewById(R.id.clip_snapshot));
				holder.iv_play = ((ImageView) v.findViewById(R.id.iv_play));
				holder.blue_circle = ((Button) v.findViewById(R.id.blue_circle));
				holder.clip_created_at = (TextView) v.findViewById(R.id.clip_created_at);
				holder.rl_lx = (RelativeLayout) v.findViewById(R.id.rl_lx);
				holder.cunchuleixing = (ImageView) v.findViewById(R.id.cunchuleixing);
                holder.cunchuleixing_text = (TextView) v.findViewById(R.id.cunchuleixing_text);
				v.setTag(holder);
			} else {
				String orig = (String) convertView.getTag(R.id.clip_id);
				if(orig.equals(clip.getString("clip_id"))) {
					return convertView;
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
			}
			
			LVResourceManager.getResourceManager(activity).setBackgroundDrawable(holder.blue_circle, "time_line");
			
			String file_path = clip.getString("file_path");
			String clip_id = clip.getString("clip_id");
			final String download_url = clip.getString("download_url").replace("/v1", ":443/v1");
			// The token is the first query parameter, so anything appended later starts with "&".
			final String clip_url = download_url+"?token="+LVAPI.getToken();

			// Every "mp4" in the URL becomes "png" before the query is added, so ".../v1/a.mp4"
			// gives ".../v1/a.png?token=<token>&device_id=<camera_id>".
			final String snapshot_path = download_url.replace("mp4", "png") + "?token=" + LVAPI.getToken() + "&device_id=" + camera_id;
			LogUtil.info(logTag, "got camera clips url : " + snapshot_path);
			LVDrawableManager drawableManager = LVDrawableManager.getInstance();
			drawableManager.fetchDrawableOnThread(snapshot_path, holder.clip_snapshot);
			
			
			// Both the download_url and clip_url tags hold the URL that carries the token.
			v.setTag(R.id.download_url, clip_url);
			v.setTag(R.id.clip_url, clip_url);
			v.setTag(R.id.download_server, download_server);
			v.setTag(R.id.camera_name, camera_name);
			v.setTag(R.id.camera_id, camera_id);
			v.setTag(R.id.clip_snapshot_url, snapshot_path);
			v.setTag(R.id.clip_id, clip_id);
			// "length" must be an int; it is passed on as the file_size extra.
			v.setTag(R.id.file_size, clip.getInt("length"));
			// The displayed time comes from start_time, while recorded_at carries commit_time;
			// optString gives null for either one when it is absent.
			String dateString = clip.optString("start_time", null);
			v.setTag(R.id.recorded_at, clip.optString("commit_time", null));
			v.setTag(R.id.record_path, clip.getString("file_path"));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!networkAvailableForVideo()) {
						LVDialog dialog = new LVDialog(activity);
						dialog.setMessage(R.string.camera_video_play_wifi_only);
						
						View.OnClickListener okListener = new View.OnClickListener() {     
		    	            public void onClick(View v) { 
		    	            	Intent intent = new Intent(activity, LCNetPreferenceActivity.class);
								activity.startActivity(intent);
		    	            }       
		    	        };
		    	        
		    	        View.OnClickListener cancelListener = new View.OnClickListener() {     
		    	            public void onClick(View v) {
		    	            }       
		    	        };
		    	        
		    	        dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);
		    	        dialog.show();	
					} else {
						Intent intent = new Intent(activity, LVZebraForClipActivity.class);
						intent.putExtra("clip_source", 0);
						// device_id is appended at click time to both the play URL and the
						// download URL, after the token.
						intent.putExtra("rtsp_url", (String) v.getTag(R.id.clip_url) + "&device_id=" + (String) v.getTag(R.id.camera_id));
						intent.putExtra("camera_name", (String) v.getTag(R.id.camera_name));
						intent.putExtra("camera_id", (String) v.getTag(R.id.camera_id));
						intent.putExtra("clip_id", (String) v.getTag(R.id.clip_id));
						intent.putExtra("clip_snapshot_url", (String) v.getTag(R.id.clip_snapshot_url));
						intent.putExtra("file_size", (Integer) v.getTag(R.id.file_size));
						intent.putExtra("recorded_at", (String) v.getTag(R.id.recorded_at));
						intent.putExtra("download_url", (String) v.getTag(R.id.download_url) + "&device_id=" + (String) v.getTag(R.id.camera_id));
						intent.putExtra("record_path", (String) v.getTag(R.id.record_path));
						intent.putExtra("showType", showType);
						activity.startActivityForResult(intent,1);
					}
				}
			});
			// If start_time does not parse, the raw string is shown.
			if(dateString != null) {
				try {
					dateString = format.format(oriFromat.parse(dateString));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(dateString != null)
				holder.clip_created_at.setText(dateString);
			// Cloud rows get the cloud-storage label and the cloud icon.
			holder.cunchuleixing_text.setText("云端存储");
			holder.cunchuleixing.setImageResource(R.drawable.cloud);
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Caches the clip layout's child views as the row's unkeyed tag, so rebinding a recycled row
	 * skips findViewById.
	 */
	static class ViewHolder {
		ImageView clip_snapshot;
		Button blue_circle;
		ImageView iv_play;
		TextView clip_created_at;
		RelativeLayout rl_lx;
        ImageView cunchuleixing;
        TextView cunchuleixing_text;
	}
	
	/**
	 * Returns true unless the videoWifiOnly setting is on. In that case Wi-Fi counts as connected
	 * when the current connection info reports a non-null BSSID.
	 */
	private boolean networkAvailableForVideo() {
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		boolean wifiConnected = (wifiManager.getConnectionInfo().getBSSID() != null);
		
		if (LVAPI.getSettings(activity).getBoolean("videoWifiOnly", false))
			return wifiConnected;
		else 
			return true;
	}
	
	private void getMobileMediaState(String device_id,String media_name){
		LVGetMobileMediaStateRequest req = new LVGetMobileMediaStateRequest(device_id, media_name);
		// Code 1071 routes the reply through messageHandler to handleGetMobileMediaState.
		LVHttpResponse resp = new LVHttpResponse(1071);
		LVAPI.execute(messageHandler, req, resp);
		
	}
	private void handleGetMobileMediaState(Message msg) {	
		// Playback starts only when arg1 is 200 and arg2 is 2000. Any other reply shows a toast
		// saying the resource is busy and to try again later.
		if(msg.arg1 ==200 && msg.arg2 ==2000 ){
			Intent intent = new Intent(activity, LVZebraForClipActivity.class);
			intent.putExtra("clip_source", 0);
			// All extras are read from the tags of the row held in viewCurr. If another showType 2
			// row is clicked before the reply arrives, that later row is the one launched.
			intent.putExtra("rtsp_url", (String) viewCurr.getTag(R.id.download_url));
			intent.putExtra("camera_name", (String) viewCurr.getTag(R.id.camera_name));
			intent.putExtra("camera_id", (String) viewCurr.getTag(R.id.camera_id));
			intent.putExtra("clip_id", (String) viewCurr.getTag(R.id.clip_id));
			intent.putExtra("clip_snapshot_url", (String) viewCurr.getTag(R.id.clip_snapshot_url));
			intent.putExtra("recorded_at", (String) viewCurr.getTag(R.id.recorded_at));
			intent.putExtra("download_url", (String) viewCurr.getTag(R.id.download_url));
			intent.putExtra("record_path", (String) viewCurr.getTag(R.id.record_path));
			intent.putExtra("localip", localip);
			intent.putExtra("showType", showType);
			intent.putExtra("delete_path", (String) viewCurr.getTag(R.id.delete_path));//删除地址
			intent.putExtra("delete_filename", (String) viewCurr.getTag(R.id.delete_filename));//删除的文件名
			activity.startActivityForResult(intent,1);
		}else{
			ToastUtil.showToast(activity, "资源被占用，请稍后重试。");
		}
	}
}
