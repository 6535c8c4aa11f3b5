/*
 * Shows each JSON item of dataArray as a row with the camera name, the remaining days and a
 * selection icon. The row's views are cached in a Holder stored as the view's tag. Every bind sets
 * the icon to the theme's unselected image, so this adapter never shows a row as selected.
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

public class LVSMCSCamerasListAdapter extends LVBaseAdapter {

	public LVSMCSCamerasListAdapter(Activity activity,Handler handler) {
		super(activity,handler);
	}

	public int getCount() {
		// A null array counts as zero rows.
		return dataArray != null && dataArray.length() != 0 ? dataArray.length() : 0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final Holder viewHolder;
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = inflater.inflate(R.layout.more_smcs_listcameraitem, null);
			viewHolder.tv_cameraname = (TextView) convertView.findViewById(R.id.tv_cameraname);
			viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.day_num = (TextView) convertView.findViewById(R.id.day_num);
		    convertView.setTag(viewHolder);
		}else{
			viewHolder = (Holder) convertView.getTag();
		}
		
		try {
			JSONObject jObj = dataArray.getJSONObject(position);
			viewHolder.tv_cameraname.setText(jObj.optString("camera_name"));
			// The image is resolved by key through the theme manager rather than a fixed drawable
			// id. It is reset on each bind so a recycled row never keeps an earlier state.
			themeManager.applyImage(viewHolder.iv_select, "more_sm_cs_unclick");
			// left_day is shown as the raw string; a missing key shows an empty text.
			viewHolder.day_num.setText(jObj.optString("left_day"));
			
		} catch (JSONException e) {
			// A non-object entry leaves the recycled row's previous text in place.
			e.printStackTrace();
		}
		return convertView;
	}
	
	public class Holder {
		public TextView day_num;
		public ImageView iv_select;
		public TextView tv_cameraname;
	}

}
