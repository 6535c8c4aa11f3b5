/*
 * Binds each element of the inherited JSON array to a title/content row and hides the row's arrow
 * icon. Rows are recycled through convertView. A row whose element cannot be read as an object is
 * returned without being filled.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.ViewCache;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraInfoAdapter extends LVBaseAdapter {

	public CameraInfoAdapter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public int getCount() {
		// A null or empty dataArray yields zero rows, so getView is never asked for a position.
		if (dataArray == null || dataArray.length() == 0)
			return 0;
		return dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lcsetting_view_camerainfo_item, null);
		}
		JSONObject jo;
		try {
			jo = dataArray.getJSONObject(position);
			LinearLayout l = (LinearLayout) ViewCache.findCachedView(convertView, R.id.camera_info);
			String strContent = jo.optString("content");
			// optString renders a JSON null as the text null, so that value and a missing value
			// both show as a blank line.
			if(TextUtils.isEmpty(strContent) || TextUtils.equals(strContent, "null")) {
				strContent = "";
			}
			((TextView) l.findViewById(R.id.first_tv)).setText(jo.optString("title"));
			((TextView) l.findViewById(R.id.second_tv)).setText(strContent);
			((ImageView)l.findViewById(R.id.next_iv)).setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	
}
