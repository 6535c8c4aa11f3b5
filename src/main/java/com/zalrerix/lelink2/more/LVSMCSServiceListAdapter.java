/*
 * Shows each JSON item of dataArray as a row holding the epack_name text over a fixed rounded
 * background. The row's views are cached in a ViewHolder kept in the view's tag and refilled on
 * each bind. Every row gets the same background, so rows differ only by name.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LVSMCSServiceListAdapter extends LVBaseAdapter {
	private Activity activity;
	
	public LVSMCSServiceListAdapter(Activity activity,Handler handler) {
		super(activity,handler);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return dataArray != null && dataArray.length() != 0 ? dataArray.length() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.more_smcs_listserviceitem, null);
			holder.tv_servicename = (TextView) convertView.findViewById(R.id.tv_servicename);
			holder.layoutBg = (RelativeLayout) convertView.findViewById(R.id.layoutBg);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		try {
			JSONObject jObj = dataArray.getJSONObject(position);
			// optString gives an empty string when epack_name is missing, so the row shows blank
			// text rather than failing.
			holder.tv_servicename.setText(jObj.optString("epack_name"));
			// The background is applied on every bind, not just at inflation.
			holder.layoutBg.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public class ViewHolder{
		TextView tv_servicename;
		RelativeLayout layoutBg;
	}

}
