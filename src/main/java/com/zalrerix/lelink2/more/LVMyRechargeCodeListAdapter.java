/*
 * Shows one row per recharge code held as a JSON object in the inherited dataArray, binding
 * creation time, package name, times and code number into a reused row whose views a ViewHolder
 * caches.
 */
package com.zalrerix.lelink2.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.widget.LVDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LVMyRechargeCodeListAdapter extends LVBaseAdapter {
	private LVDialog dialog;
	private Activity activity;
	/**
	 * Reassigned on every getView call, so it only ever holds the item most recently bound.
	 */
	private JSONObject jsonRechargeCodeData;

	public LVMyRechargeCodeListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		this.activity = activity;
	}

	/**
	 * Base setup runs first, then adapterHandler is replaced with a Handler bound to the calling
	 * thread's looper.
	 */
	protected void setAdapterHandler() {
		super.setAdapterHandler();
		adapterHandler = new Handler();
	}

	public int getCount() {
		// Returns 0 for a null or empty array, otherwise its length.
		return dataArray == null || dataArray.length() == 0 ? 0 : dataArray.length();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A single layout serves all rows, so any recycled view can be reused without a type
		// check.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, which the lint suppression above covers.
			convertView = LayoutInflater.from(activity.getBaseContext()).inflate(
					R.layout.more_finished_recharge_code_item, null);
			holder.recharge_code_time = (TextView) convertView.findViewById(R.id.recharge_code_time);
			holder.epack_name_tv = (TextView) convertView.findViewById(R.id.epack_name_tv);
			holder.recharge_time_tv = (TextView) convertView.findViewById(R.id.recharge_time_tv);
			holder.recharge_code_tv = (TextView) convertView.findViewById(R.id.recharge_code_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			jsonRechargeCodeData = dataArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		holder.recharge_code_time.setText(jsonRechargeCodeData.optString("ctime"));
		holder.epack_name_tv.setText(jsonRechargeCodeData.optString("epack_name"));
		holder.recharge_time_tv.setText(jsonRechargeCodeData.optString("times"));
		holder.recharge_code_tv.setText(jsonRechargeCodeData.optString("code_num"));
		return convertView;
	}

	/**
	 * ViewHolder类用于存放View
	 */
	public class ViewHolder {
		public TextView recharge_code_time;// 创建时间
		public TextView epack_name_tv;// 套餐名字
		public TextView recharge_time_tv;// 时间
		public TextView recharge_code_tv;// 充值码
	}
}
