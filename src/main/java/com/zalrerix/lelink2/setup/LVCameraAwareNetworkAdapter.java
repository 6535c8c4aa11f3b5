/*
 * Turns a JSONArray of network entries, each with "ssid" and "encryp", into list rows, highlights
 * one selected index and reports taps to a Handler. setWifiList swaps the data and redraws.
 * getView fills each row and tags it with its position. A tap sends message what=1 whose arg1 is
 * that position. setSelectedPos only stores the index, so the list shows the new highlight only
 * after it is redrawn.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class LVCameraAwareNetworkAdapter extends BaseAdapter {

	private Activity activity = null;
	private Handler viewHandler = null;

	private JSONArray wifiList = null;
	/**
	 * -1 matches no row, since positions start at 0, so no row is highlighted until a caller sets
	 * one.
	 */
	private int selected_pos = -1;

	public LVCameraAwareNetworkAdapter(Activity activity, Handler viewHandler) {
		this.activity = activity;
		this.viewHandler = viewHandler;
	}

	public void setSelectedPos(int pos) {
		selected_pos = pos;
	}

	public int getSelectedPos() {
		return selected_pos;
	}

	public void setWifiList(JSONArray list) {
		this.wifiList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to index into it.
		return this.wifiList == null ? 0 : this.wifiList.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON entry; callers read the entry from the array
		// they supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.camera_aware_wifi, null);
		}

		final TextView camera_wifi_name = (TextView) convertView
				.findViewById(R.id.name);
		try {
			camera_wifi_name.setText(wifiList.getJSONObject(position)
					.getString("ssid").replaceAll("\\p{C}", "?"));

			// Highlight the currently selected network
			if (selected_pos == position) {
				LVResourceManager
						.getResourceManager(activity)
						.setTextColor(
								camera_wifi_name,
								activity.getString(R.string.theme_blue_button_color));
			} else {
				// Reset to black every time, because a reused row may still carry the highlight
				// colour from an earlier position.
				camera_wifi_name.setTextColor(Color.rgb(0, 0, 0));
			}

			ImageView wifi_auth = (ImageView) convertView
					.findViewById(R.id.wifi_auth);
			// An "encryp" of 0 hides the auth icon; INVISIBLE keeps its space, so the row layout
			// does not shift between entries.
			if (wifiList.getJSONObject(position).getInt("encryp") == 0) {
				wifi_auth.setVisibility(View.INVISIBLE);
			} else {
				wifi_auth.setVisibility(View.VISIBLE);
			}

			ImageView wifi_signal = (ImageView) convertView
					.findViewById(R.id.wifi_signal);
			LVResourceManager.getResourceManager(activity).setImageResource(
					wifi_signal, "wifi_signal");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener reads the position from this tag, which each getView call rewrites when a
		// view is reused.
		convertView.setTag(R.id.item_position, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = viewHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = (Integer) v.getTag(R.id.item_position);
				msg.sendToTarget();
				LogUtil.info("LVCameraAwareNetworkAdapter",
						"network list get cliked at pos " + msg.arg1);
			}
		});

		return convertView;
	}
}
