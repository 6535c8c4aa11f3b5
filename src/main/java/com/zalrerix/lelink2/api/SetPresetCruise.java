/*
 * Builds a POST to /device/set/preset_cruise whose UTF-8 form body holds the cruise settings for
 * one camera_id.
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

public class SetPresetCruise extends BasePostRequest {
	public static int counter = 0;

	public SetPresetCruise(String id,String camera_id,String types,String cruise_type,String times, String cruise_switch,String start_time,String end_time) {
		this.setPath("/device/set/preset_cruise" );
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// id is included only when it is neither null nor empty. For example, id "" sends seven
		// fields, while id "4" sends eight with id first. Every other field is added even when
		// null.
		if(!TextUtils.isEmpty(id))
			params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("camera_id", camera_id));
		params.add(new BasicNameValuePair("types", types));
		params.add(new BasicNameValuePair("cruise_type", cruise_type));
		params.add(new BasicNameValuePair("times", times));
		params.add(new BasicNameValuePair("cruise_switch", cruise_switch));
		params.add(new BasicNameValuePair("start_time", start_time));
		params.add(new BasicNameValuePair("end_time", end_time));	
		try {
			// If encoding fails, a stack trace is printed and the request is left without a form
			// body.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
