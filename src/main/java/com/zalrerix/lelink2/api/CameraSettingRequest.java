/*
 * Builds a POST to /camera/setting carrying a full camera configuration as a UTF-8 form body:
 * name, motion-recording window, weekly and frequency values, alarm switch, status and optionally
 * rotation. Every field except rotinf is added without any check.
 */
package com.zalrerix.lelink2.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraSettingRequest extends BasePostRequest {
	
	public CameraSettingRequest(String id, String camera_name, String alarm_switch, String motion_record, int weekly, String start_time, String end_time, int frequency_level, String status, String rotinf){
		setPath("/camera/setting");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", id));
		params.add(new BasicNameValuePair("camera_name", camera_name));
		
		params.add(new BasicNameValuePair("motion_record", motion_record));
		// The int arguments become decimal strings, e.g. weekly 127 gives "127"; frequency_level
		// is converted the same way by string concatenation.
		params.add(new BasicNameValuePair("weekly", String.valueOf(weekly)));
		params.add(new BasicNameValuePair("start_time", start_time));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("alarm_switch", alarm_switch));
		params.add(new BasicNameValuePair("frequency_level", ""+frequency_level));
		params.add(new BasicNameValuePair("status", status));
		// rotinf is sent only when it is exactly "0" or "3"; any other value, such as "1", is
		// dropped without notice.
		if(!TextUtils.isEmpty(rotinf)) {
			if(TextUtils.equals(rotinf, "0")
					|| TextUtils.equals(rotinf, "3")) {
				params.add(new BasicNameValuePair("rotinf", rotinf));
			}
		}

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
