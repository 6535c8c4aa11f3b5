/*
 * Shows a JSON array of Wi-Fi networks as list rows, each with a cleaned-up name, a lock icon and
 * a themed signal icon. The row whose position equals selectedPosition gets the theme's blue text
 * colour, and every other row gets black. A tap does not change the selection itself; it sends a
 * message with what 1 and the row position in arg1 to the Handler given to the constructor.
 * setSelectedPosition does not redraw the list, but setNetworks does.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraAwareNetworkAdapter extends BaseAdapter {
	private Activity activity = null;
	private Handler handler = null;
	private JSONArray networks = null;
	/**
	 * Row positions start at 0, so -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;

	public CameraAwareNetworkAdapter(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setNetworks(JSONArray networks) {
		this.networks = networks;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list, so getView is never asked for a row before
		// setNetworks is called.
		return (networks == null ? 0 : networks.length());
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the JSON object for that row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(R.layout.camera_aware_wifi, null);
		}

		TextView nameTextView = (TextView) v.findViewById(R.id.name);
		try {
			String ssid = networks.getJSONObject(position).getString("ssid");
			String fixedSsid = ssid.replaceAll("\\p{C}", "?");
			nameTextView.setText(fixedSsid);

			if (selectedPosition == position) {
				ThemeManager.getInstance(activity).applyTextColor(nameTextView,
						activity.getString(R.string.theme_blue_button_color));
			} else {
				nameTextView.setTextColor(Color.rgb(0, 0, 0));
			}

			ImageView authImageView = (ImageView) v.findViewById(R.id.wifi_auth);

			// An "encryp" value of 0 hides the lock, and any other value shows it. INVISIBLE keeps
			// the icon's space, so names stay aligned.
			if (networks.getJSONObject(position).getInt("encryp") == 0) {
				authImageView.setVisibility(View.INVISIBLE);
			} else {
				authImageView.setVisibility(View.VISIBLE);
			}

			ImageView signalImageView = (ImageView) v.findViewById(R.id.wifi_signal);
			ThemeManager.getInstance(activity).applyImage(signalImageView, "wifi_signal");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The position is stored on the view and read back at click time. It is set again on every
		// bind because convertView may have been showing another row.
		v.setTag(R.id.item_position, position);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				// Unboxing the tag is safe because every bound view is tagged just above.
				msg.arg1 = (Integer) view.getTag(R.id.item_position);
				msg.sendToTarget();

				LogUtil.debug("LVCameraAwareNetworkAdapter", "network list get cliked at pos " + msg.arg1);
			}
		});

		return v;
	}

}
