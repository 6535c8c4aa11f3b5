/*
 * Turns the "data" array of an HTTP response carried in a Message into device rows, once, when the
 * adapter is built. Each row shows the device's name, model and time. Each parsed entry stores its
 * five fields in SettingEntry's first to fifth slots, and getView and the detail screen read them
 * back by slot. Tapping a row starts LCAccountProtectButtonList with that row's entry.
 */
package com.zalrerix.lelink2.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends LVBaseAdapter{
	private List<SettingEntry> devices = null;
	private Activity activity;
	/**
	 * The message must carry an HttpResponse2 in obj. The device list is read from it here and
	 * nowhere else, so it reflects only this response.
	 */
	public DeviceListAdapter(Activity activity, Handler uiHandler, Message msg) {
		super(activity, uiHandler);
		this.activity = activity;
		loadDevices(msg);
	}
	
	/**
	 * Slots are filled from ctime, device_model, device_name, device_uuid and status, in that
	 * order. An element missing any of these keys throws on getString and is skipped whole. A
	 * missing or non-array "data" leaves the list empty, so getCount returns 0.
	 */
	private void loadDevices(Message msg)
	{
		devices = new ArrayList<SettingEntry>();

		HttpResponse2 json = (HttpResponse2) msg.obj;

		JSONObject jsonObject = json.getJson();
		JSONArray array = null;
		if (jsonObject.has("data") == false)
		{
			return;
		}
		try {
			array = jsonObject.getJSONArray("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject temp = null;
			
			try {
				temp = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			SettingEntry settingEntry = new SettingEntry();
			try {
				settingEntry.setFirst(temp.getString("ctime"));
				settingEntry.setSecond(temp.getString("device_model"));
				settingEntry.setThird(temp.getString("device_name"));
				settingEntry.setFourth(temp.getString("device_uuid"));
				settingEntry.setFifth(temp.getString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			devices.add(settingEntry);
				
		}
	}
	
	@Override
	public int getCount() {
		if (devices != null)
			return devices.size();
		
		return 0;
	}

	public final class DeviceViewHolder {
		LinearLayout layout;
		TextView nameView;
		TextView modelView;
		TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		if (convertView != null && (DeviceViewHolder) convertView.getTag() != null)
		{
			holder = (DeviceViewHolder) convertView.getTag();
		}
		else
		{
			holder = new DeviceViewHolder();
			convertView = inflater.inflate(R.layout.account_protect_device_info, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.device_info);
			holder.nameView = (TextView) convertView.findViewById(R.id.device_info_name);
			holder.modelView = (TextView) convertView.findViewById(R.id.device_info_model);
			holder.timeView = (TextView) convertView.findViewById(R.id.device_info_time);
		}
		SettingEntry device = devices.get(position);
		// A status of "1", compared without case, marks the entry as this device and adds a suffix
		// to its name. Any other status shows the bare name.
		if (!device.getFifth().isEmpty() && device.getFifth().equalsIgnoreCase("1"))
		{
			holder.nameView.setText(device.getThird() + "(本机)");
		}
		else
		{

			holder.nameView.setText(device.getThird());
		}
		holder.modelView.setText(device.getSecond());
		holder.timeView.setText(device.getFirst());
		// The position travels on the layout's tag, and the click listener reads it back at click
		// time instead of capturing the getView argument.
		holder.layout.setTag(R.id.account_protect_device_position, position);
		
		holder.layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.account_protect_device_position);
				openDeviceDetail(position);
				
			}
			
		});
		
		return convertView;
	}

	/**
	 * The whole SettingEntry goes into the bundle under "deviceInfo" as a Serializable, so the
	 * detail screen receives all five slots.
	 */
	protected void openDeviceDetail(int position) {
		Intent intent = new Intent();
		intent.setClass(activity, LCAccountProtectButtonList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceInfo", devices.get(position));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
