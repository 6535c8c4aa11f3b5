/*
 * Builds the rows of a list of downloading clips from JSON objects and turns repeated data updates
 * into per-clip download rates. setDataArray compares each clip's progress with the value last
 * kept for its url and writes a rate key, which getItemView formats. In selectable mode a row
 * toggles its selected flag inside dataArray, and deleteSelected later collects the urls of the
 * flagged rows. Otherwise a status button posts the clip's url and state to the handler.
 */
package com.zalrerix.lelink2.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows are the JSON objects in dataArray. Each row reads snapshot, camera_id,
 * camera_name, file_size, progress, state and url, plus the optional rate, selectable and selected
 * keys.
 */
public class LVDownloadingClipsAdapter extends LVBaseAdapter {

	/**
	 * Reassigned by each getItemView call, so it refers to the bar of the row built last.
	 */
	private ProgressBar progressBar;

	/**
	 * Last progress seen for each clip url. It is kept across setDataArray calls so the next call
	 * can derive a rate from the change.
	 */
	private HashMap<String, Integer> progressMap = null;

	/**
	 * Divisor in the rate formula of setDataArray. Because that math is double, a value of 0 gives
	 * infinity or NaN rather than an exception.
	 */
	private int refreshInterval = 0;

	public LVDownloadingClipsAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);

		progressMap = new HashMap<String, Integer>();
	}

	public void setRefreshInterval(int interval) {
		this.refreshInterval = interval;
	}

	/**
	 * An empty but non-null array still yields one row, which getView fills with the empty-list
	 * tip.
	 */
	@Override
	public int getCount() {
		if (dataArray == null) {
			return 0;
		}

		return dataArray.length() == 0 ? 1 : dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		// dataArray is non-null here, since getCount returns 0 for null and no row is requested.
		if (position == 0 && dataArray.length() == 0) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);

			view = (View) layout;
			TextView tv = (TextView) layout.findViewById(R.id.null_list_item);
			tv.setText(R.string.null_list_download_task);
		} else {
			view = getItemView(position, convertView, parent);
		}

		return view;
	}

	/**
	 * Inflates a new row for the clip at position and fills it from the clip's keys. A
	 * JSONException from a missing key stops the filling, and the partly filled row is still
	 * returned.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.clip_downloading, null);

		try {

			JSONObject clip = dataArray.getJSONObject(position);
			ImageView snapshot = (ImageView) v.findViewById(R.id.snapshot);

			String snapshotUrl = clip.getString("snapshot");
			String camera_id = clip.getString("camera_id");
			// A snapshot url that lacks camera_id gets the API token and the camera id appended as
			// query parameters before it is loaded.
			if (snapshotUrl != null) {
				if (!snapshotUrl.contains("camera_id")) {
					snapshotUrl = snapshotUrl + "?token=" + LVAPI.getToken() + "&device_id=" + camera_id;
				}

				LVShowSnapshot ss = LVShowSnapshot.getInstance();
				ss.loadPicToImageView(snapshotUrl, R.drawable.camera_default, snapshot);
			}

			TextView camera_name = (TextView) v.findViewById(R.id.camera_name);
			camera_name.setText(clip.getString("camera_name"));

			TextView progress = (TextView) v.findViewById(R.id.progress);
			// file_size is taken as bytes and shown in MB, and progress as a percent: file_size
			// 10485760 with progress 50 shows 5.00M/10.00M.
			double totalSize = (clip.getInt("file_size") * 1.0) / 1024 / 1024;
			double downloaded = (clip.getInt("progress") * 0.01) * totalSize;

			DecimalFormat pf = new DecimalFormat();
			pf.applyPattern("0.00");
			progress.setText(pf.format(downloaded) + "M/" + pf.format(totalSize) + "M");

			// 设置下载速率
			TextView rate = (TextView) v.findViewById(R.id.rate);
			// rate is in KB/s, as written by setDataArray. For example, 2048 shows "2.00MB/s" and
			// 512.4 shows "512KB/s".
			double rateD = clip.optDouble("rate", 0);
			if (rateD > 1024) {
				rate.setText(String.format("%1$.2fMB/s", rateD / 1024));
			} else {
				rate.setText(String.format("%1$.0fKB/s", rateD));
			}

			// 设置进度条
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			// Equals getMax() times progress/100. With file_size 0 the ratio is 0/0, which is NaN,
			// and the int cast gives 0.
			progressBar.setProgress((int) (progressBar.getMax() * (downloaded / totalSize)));

			final ImageButton btn = (ImageButton) v.findViewById(R.id.status);
			final ImageView item_delete_button = (ImageView) v.findViewById(R.id.item_delete_button);
			// Selection mode shows the delete toggle in place of the status button and draws it
			// from the clip's current selected flag.
			if (clip.optBoolean("selectable", false)) {
				item_delete_button.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);

				boolean selected = clip.optBoolean("selected", false);
				if (selected) {
					themeManager.applyImage(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				} else {
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}

				item_delete_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Reads the flag from dataArray at click time rather than from the
							// captured clip, so repeated clicks toggle correctly.
							boolean selected = dataArray.getJSONObject(position).optBoolean("selected", false);
							if (!selected) {
								themeManager.applyImage(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
							} else {
								item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
							}

							dataArray.getJSONObject(position).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				btn.setVisibility(View.VISIBLE);
				item_delete_button.setVisibility(View.GONE);

				if (clip.getInt("state") == 22) {
					btn.setBackgroundResource(R.drawable.clip_downloading);
				} else {
					btn.setBackgroundResource(R.drawable.clip_downloading_stop);
				}

				// The url and state go into tags so the click listener reads them from the clicked
				// view. The message carries what 2, the url as obj, and arg1 0 for state 22 or 1
				// for any other state.
				btn.setTag(R.id.clip_url, clip.getString("url"));
				btn.setTag(R.id.clip_state, clip.getInt("state"));
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = arg0.getTag(R.id.clip_url);
						msg.arg1 = (int) arg0.getTag(R.id.clip_state) == 22 ? 0 : 1;

						msg.sendToTarget();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Sends what 3 to the handler with the urls of the rows flagged selected. Nothing is sent for
	 * a null or empty array, but an empty list is sent when no row is flagged.
	 */
	@Override
	public void deleteSelected() {
		if (dataArray == null || dataArray.length() == 0) {
			return;
		}

		Message message = handler.obtainMessage();
		message.what = 3;

		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				JSONObject d = dataArray.getJSONObject(i);

				String dUrl = d.optString("url");
				// getBoolean throws for a row without a selected key, so the catch skips that row
				// and the loop goes on.
				if (d.getBoolean("selected") && dUrl != null) {
					urls.add(dUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		message.obj = urls;
		message.sendToTarget();
	}

	/**
	 * Stores the array through the base class, then writes a rate key into each clip object of the
	 * passed array for getItemView to show.
	 */
	@Override
	public void setDataArray(JSONArray dataArray) {
		super.setDataArray(dataArray);

		// 计算下载速率
		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++) {
				try {
					JSONObject data = (JSONObject) dataArray.get(i);
					// A url seen for the first time gets rate 0 and only records its progress,
					// since there is no earlier value to subtract.
					if (progressMap.get(data.get("url")) == null) {
						data.put("rate", 0);
						progressMap.put((String) data.get("url"), data.getInt("progress"));
					} else {
						int delta = data.getInt("progress") - (int) progressMap.get(data.get("url"));
						// Bytes downloaded since the last call, divided by refreshInterval, in KB.
						// For example, file_size 10485760, progress 40 then 45 and refreshInterval
						// 2 give 10485760*5*0.01/2/1024 = 256, shown as 256KB/s.
						double rate = (double) data.getInt("file_size") * delta * 0.01 / refreshInterval / 1024;

						data.put("rate", rate);
						// Entries are updated per url and never removed, so a clip that comes back
						// later is compared with its last recorded progress.
						progressMap.put((String) data.get("url"), data.getInt("progress"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
