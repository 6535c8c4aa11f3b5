/*
 * Lists Wi-Fi ScanResult entries by SSID, using the same row layout as LVCameraListAdapter. A tap
 * sends message what=101 to the Handler, with arg1 set to the row position, so the Handler finds
 * the ScanResult in its own copy of the list. setWifiList replaces the list and redraws.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.util.List;

public class LVCameraScanResultAdapter extends BaseAdapter {

	private Activity activity = null;
	private Handler viewHandler = null;

	private List<ScanResult> wifiList = null;

	public LVCameraScanResultAdapter(Activity activity, Handler viewHandler) {
		this.activity = activity;
		this.viewHandler = viewHandler;
	}

	public void setWifiList(List<ScanResult> list) {
		this.wifiList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return this.wifiList == null ? 0 : this.wifiList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.camera_scan_result_item, null);
		}

		final TextView camera_wifi_name = (TextView) convertView
				.findViewById(R.id.camera_wifi_name);
		// Nothing catches errors here, so the list must keep its size until setWifiList is called
		// again, or get() throws for rows past the end.
		camera_wifi_name.setText(wifiList.get(arg0).SSID);

		// The position tag is read at click time, so a reused view reports the row it now shows.
		convertView.setTag(R.id.item_position, arg0);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = viewHandler.obtainMessage();
				msg.what = 101;
				msg.arg1 = (Integer) v.getTag(R.id.item_position);
				msg.sendToTarget();
			}
		});

		return convertView;
	}
}
