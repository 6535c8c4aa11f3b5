/*
 * Shows a JSONArray of camera networks as rows. A tap ends the hosting Activity with RESULT_OK and
 * an Intent whose "ssid" extra is the tapped row's SSID. setCameras only stores the array, so the
 * caller must call notifyDataSetChanged for the list to redraw.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;

import org.json.JSONArray;

public class LVCameraListAdapter extends BaseAdapter {

	private Activity parentActivity = null;

	private JSONArray cameras = null;

	public LVCameraListAdapter(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void setCameras(JSONArray cameras) {
		this.cameras = cameras;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows.
		return this.cameras == null ? 0 : this.cameras.length();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return fixed values; the SSID reaches the click handler through
		// the view tag instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = this.parentActivity.getLayoutInflater().inflate(
					R.layout.camera_scan_result_item, null);
		}

		try {
			TextView camera_wifi_name = (TextView) convertView
					.findViewById(R.id.camera_wifi_name);
			camera_wifi_name.setText(cameras.getJSONObject(arg0).getString(
					"ssid"));

			// The SSID is stored on the row so the click reads the entry the reused view shows at
			// that moment.
			convertView.setTag(R.id.camera_network_label, cameras
					.getJSONObject(arg0).getString("ssid"));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("ssid", (String) v
							.getTag(R.id.camera_network_label));
					parentActivity.setResult(Activity.RESULT_OK, i);
					parentActivity.finish();
				}

			});

			ImageView camera_icon = (ImageView) convertView
					.findViewById(R.id.camera_icon);
			LVResourceManager.getResourceManager(parentActivity)
					.setImageResource(camera_icon, "camera_default_icon");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
