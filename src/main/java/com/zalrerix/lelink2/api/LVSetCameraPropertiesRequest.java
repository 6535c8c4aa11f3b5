package com.zalrerix.lelink2.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSetCameraPropertiesRequest extends LVHttpPostRequest
{
	public LVSetCameraPropertiesRequest(String camera_id, String camera_name, String alarm_switch,
			String motion_record, int weekly, String start_time, String end_time, int frequency_level, String status,
			String rotinf)
	{
		String url = "/camera/setting";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		formparams.add(new BasicNameValuePair("camera_name", camera_name));
		formparams.add(new BasicNameValuePair("motion_record", motion_record));
		// weekly and frequency_level are ints, so a weekly of 127 is sent as "127". The string
		// fields pass through as given.
		formparams.add(new BasicNameValuePair("weekly", String.valueOf(weekly)));
		formparams.add(new BasicNameValuePair("start_time", start_time));
		formparams.add(new BasicNameValuePair("end_time", end_time));
		formparams.add(new BasicNameValuePair("alarm_switch", alarm_switch));
		formparams.add(new BasicNameValuePair("frequency_level", frequency_level + ""));
		formparams.add(new BasicNameValuePair("status", status));
		// rotinf goes out only when it equals "0" or "3". A null, empty or other value such as "1"
		// leaves the key out and the rest of the body unchanged.
		if (!TextUtils.isEmpty(rotinf) && (TextUtils.equals(rotinf, "0") || TextUtils.equals(rotinf, "3")))
		{
			formparams.add(new BasicNameValuePair("rotinf", rotinf));
		}
		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
