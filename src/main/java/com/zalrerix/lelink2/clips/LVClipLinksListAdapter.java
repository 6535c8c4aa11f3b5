/*
 * Turns each clip link in dataArray into a row showing the camera name, the commit date and a
 * snapshot fetched in the background. Each row stores the clip's URLs and details as view tags, so
 * its click listener can read them back into the extras for LVMediaPlayerActivity. The cancel
 * button posts Message_Cancel_Link with the link's id to the handler; LVClipLinksActivity builds
 * this adapter with its apiHandler, which turns that message into a delete request. Playback first
 * checks the "videoWifiOnly" setting and, when it is on without Wi‑Fi, shows a confirm-only notice
 * instead.
 */
package com.zalrerix.lelink2.clips;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.player.LVMediaPlayerActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVConfirmDialog;
import com.zalrerix.lelink2.util.LVDrawableManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LVClipLinksListAdapter extends LVBaseAdapter {
	
	/**
	 * Parses commit_time as full date and time; sf then formats it as the date alone, dropping the
	 * time.
	 */
	private SimpleDateFormat orig_sf = null;
	private SimpleDateFormat sf = null;
	
	public LVClipLinksListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		
		sf = new SimpleDateFormat("yyyy-MM-dd");
		orig_sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		try {
			v = inflater.inflate(R.layout.clip_link, null);
			JSONObject link = (JSONObject)dataArray.get(position);
			LogUtil.info(logTag, "get link object :" + link.toString());
			Object clip_object = link.get("clip");
			// When "clip" holds any value that is not a JSON object, the inflated row is returned
			// with no text, image or click handlers.
			if (clip_object.getClass().equals(JSONObject.class)) {
				JSONObject clip = (JSONObject)link.get("clip");
				TextView tv_camera_name = (TextView)v.findViewById(R.id.camera_name);
				TextView tv_created_at = (TextView)v.findViewById(R.id.created_at);
				
				TextView tv_cancel_link = (TextView)v.findViewById(R.id.cancel_link);
				// The link_id rides on the button's tag so the shared click listener can read it
				// from the clicked view.
				tv_cancel_link.setTag(link.getString("link_id"));
				tv_cancel_link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage(LVClipLinksActivity.Message_Cancel_Link);
						msg.obj = (String)v.getTag();
						handler.sendMessage(msg);
					}
				});
				
				String file_path = clip.getString("file_path");
				String clip_id = clip.getString("clip_id");
				String camera_name = clip.getString("camera_name");
				tv_camera_name.setText(camera_name);
				try {
					// A commit_time that doesn't match the full pattern is logged and the date
					// text keeps its layout default.
					tv_created_at.setText(sf.format(orig_sf.parse(clip.getString("commit_time"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String camera_id = clip.getString("camera_id");
				// Every "mp4" in the path becomes "png", so "a/b.mp4" gives "a/b.png" for the
				// snapshot.
				String snapshot_path = file_path.replace("mp4", "png");
				ImageView iv = (ImageView)v.findViewById(R.id.clip_snapshot);
				// The token goes in the query string for the snapshot and the playback URL, while
				// download_url below has no token.
				String url = new StringBuilder().append("http://").append(LVAPIConstant.TwinkleServer_Address).append("/").append(snapshot_path).append("?token=").append(LVAPI.getToken()).toString();
				LVDrawableManager drawableManager = LVDrawableManager.getInstance();
				drawableManager.fetchDrawableOnThread(url, iv);
				
				String clip_url = new StringBuilder().append("http://").append(LVAPIConstant.TwinkleServer_Address).append("/").append(file_path).append("?token=").append(LVAPI.getToken()).toString();
				v.setTag(R.id.download_url, new StringBuilder().append("http://").append(LVAPIConstant.TwinkleServer_Address).append("/").append(file_path).toString());
				v.setTag(R.id.clip_url, clip_url);
				v.setTag(R.id.download_server, clip.getString("download_server"));

				v.setTag(R.id.camera_name, camera_name);
				v.setTag(R.id.camera_id, camera_id);
				v.setTag(R.id.clip_snapshot_url, url);
				v.setTag(R.id.clip_id, clip_id);
				// Stored as a boxed Integer, which is why the click listener casts it back with
				// (Integer).
				v.setTag(R.id.file_size, clip.getInt("size"));
				// optString gives null rather than throwing if commit_time is absent.
				v.setTag(R.id.recorded_at, clip.optString("commit_time", null));
				v.setTag(R.id.record_path, clip.getString("file_path"));
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All values below are read from the clicked row's tags, not from the
						// JSON, so each row plays its own clip.
						if (!networkAvailableForVideo()) {
							LVConfirmDialog dialog = new LVConfirmDialog(activity, R.style.confirm_dialog, R.layout.confirm_dialog);
							dialog.putExtra("content", "您已设置仅在Wifi下观看视频");
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialogInterface) {
									LVConfirmDialog dialog = (LVConfirmDialog)dialogInterface;
									// Content is passed as an extra and applied in onShow, after
									// the dialog's views exist.
									dialog.setConfirmContent(dialog.getStringExtra("content"));
									dialog.setConfirmOnly(true);									
								}
							});
							dialog.show();
						} else {
							Intent intent = new Intent(activity, LVMediaPlayerActivity.class);
							intent.putExtra("clip_source", 0);
							intent.putExtra("rtsp_url", (String)v.getTag(R.id.clip_url));
							intent.putExtra("camera_name", (String)v.getTag(R.id.camera_name));
							intent.putExtra("camera_id", (String)v.getTag(R.id.camera_id));
							intent.putExtra("clip_id", (String)v.getTag(R.id.clip_id));
							intent.putExtra("clip_snapshot_url", (String)v.getTag(R.id.clip_snapshot_url));
							intent.putExtra("file_size", (Integer)v.getTag(R.id.file_size));
							intent.putExtra("recorded_at", (String)v.getTag(R.id.recorded_at));
							intent.putExtra("download_url", (String)v.getTag(R.id.download_url));
							intent.putExtra("record_path", (String)v.getTag(R.id.record_path));
							// Started for a result with request code 1, so the hosting activity's
							// onActivityResult can pick up the player's reply.
							activity.startActivityForResult(intent, 1);
						}
					}
				});	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			v = null;
		}
		
		return v;
	}
	
	private boolean networkAvailableForVideo() {
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		// A non-null BSSID is taken to mean a Wi‑Fi connection.
		boolean wifi = wifiManager.getConnectionInfo().getBSSID() != null;
		// With "videoWifiOnly" off, or never set, since it defaults to false, playback is allowed
		// whatever the connection.
		if (!LVAPI.getSettings(activity).getBoolean("videoWifiOnly", false)) {
			wifi = true;
		}
		return wifi;
	}

}
