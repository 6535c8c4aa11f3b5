/*
 * Lists networks found by a camera scan, one row per entry, using the "ssid" of each JSON object.
 * A tap ends the hosting activity with RESULT_OK and an Intent holding that row's ssid under
 * "ssid". setScanResults only swaps the array, so the list shows the new data only after the owner
 * refreshes it.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.ThemeManager;

import org.json.JSONArray;

public class CameraScanResultAdapter extends BaseAdapter {
	private Activity activity = null;
	private JSONArray scanResults = null;

	public CameraScanResultAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setScanResults(JSONArray objects) {
		scanResults = objects;
	}

	@Override
	public int getCount() {
        // A null array yields no rows, so getView never reads scanResults while it is null.
        return scanResults == null?0:scanResults.length() ;
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and getItemId gives 0, so adapter item lookups carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(R.layout.camera_scan_result_item, null);
		}

		try {
			TextView wifiName = (TextView) v.findViewById(R.id.camera_wifi_name);
			wifiName.setText(scanResults.getJSONObject(position).getString("ssid"));

			// The ssid is kept as a tag so the click handler reads the value this view currently
			// shows, even after the view is recycled.
			v.setTag(R.id.camera_network_label,
					scanResults.getJSONObject(position).getString("ssid"));
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("ssid", (String) view
							.getTag(R.id.camera_network_label));
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			});

			ImageView iconImageView = (ImageView) v.findViewById(R.id.camera_icon);
			ThemeManager.getInstance(activity).applyImage(iconImageView,
					"camera_default_icon");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

}
