/*
 * Lists cameras from the inherited JSON array, one recycled row each, showing each camera's name
 * and remaining days with an unselected theme icon.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraListAdapter extends LVBaseAdapter {

	public CameraListAdapter(Activity activity, Handler handlers) {
		super(activity,handlers);
	}

	@Override
	public int getCount() {
		// A null or empty array both give zero rows.
		return ((dataArray == null || dataArray.length() == 0) ? 0
				: dataArray.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the view's tag so findViewById runs only when a row is first
		// inflated.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.more_smcs_listcameraitem, null);
			holder.cameraNameTv = (TextView) convertView
					.findViewById(R.id.tv_cameraname);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.leftDayTv = (TextView) convertView
					.findViewById(R.id.day_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject jsonObject = dataArray.getJSONObject(position);
			holder.cameraNameTv.setText(
					jsonObject.optString("camera_name"));
			// Every bind resets the icon to the unselected theme background, so a recycled row
			// never keeps a selected look.
			themeManager.applyBackground(holder.selectIcon, "more_sm_cs_unclick");
			holder.leftDayTv.setText(jsonObject.optString("left_day"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	public class ViewHolder {
		public TextView cameraNameTv;
		public ImageView selectIcon;
		public TextView leftDayTv;
	}
}
