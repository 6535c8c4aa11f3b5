/*
 * Binds issued recharge codes from the inherited JSON array into recycled rows. Each row shows the
 * creation time, package name, duration and code. It inflates its rows from the activity's base
 * context.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发放的充值码
 */
public class RechargeCodeAdapter extends LVBaseAdapter {

	/**
	 * The activity is kept separately so getView can inflate from its base context.
	 */
	public RechargeCodeAdapter(Activity activity, Handler handlers) {
		super(activity,handlers);
		activity3 = activity;
	}
	private Activity activity3;
	public class ViewHolder {
		public TextView ctimeTv;	//充值码生成时间
		public TextView epackNameTv;	//充值套餐名
		public TextView rechargeTimeTv;	//充值时长
		public TextView codeNumTv;		//充值码
	}
	
	/**
	 * Shared across all getView calls and reassigned for each row. The setters below read whatever
	 * it holds once the try block ends.
	 */
	private JSONObject item;
	
	@Override
	public int getCount() {
		// A null or empty array both give zero rows.
		return ((dataArray == null || dataArray.length() == 0) ? 0
				: dataArray.length());
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity3.getBaseContext()).inflate(
					R.layout.more_finished_recharge_code_item, null);
			
			holder.ctimeTv = (TextView) convertView.findViewById(R.id.recharge_code_time);
			holder.epackNameTv = (TextView) convertView.findViewById(R.id.epack_name_tv);
			holder.rechargeTimeTv = (TextView) convertView
					.findViewById(R.id.recharge_time_tv);
			holder.codeNumTv = (TextView) convertView
					.findViewById(R.id.recharge_code_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			item = dataArray.getJSONObject(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//加载每一项数据
		holder.ctimeTv.setText(item.optString("ctime"));	//充值码生成时间
		holder.epackNameTv.setText(item.optString("epack_name"));	//充值的套餐名字
		holder.rechargeTimeTv.setText(item.optString("times"));		//充值的时长
		holder.codeNumTv.setText(item.optString("code_num"));	//充值码
		
		return convertView;
	}

}
