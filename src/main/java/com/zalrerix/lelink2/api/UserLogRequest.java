/*
 * Builds a POST to /user/user_log with a camera id, status and start time. Its two constructors
 * differ only in the type of the last argument, but they fill different keys, so the overload
 * chosen changes the body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UserLogRequest extends BasePostRequest {
	
	/**
	 * Sends post_info under the key "see" and the long aliveTime as "duration", e.g. 120 becomes
	 * "120"; no post_info key is sent.
	 */
	public UserLogRequest(String cameraid, String status, String start_date, String post_info, long aliveTime){
		setPath("/user/user_log");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", cameraid));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("start_time", start_date));
		params.add(new BasicNameValuePair("see", post_info));
		params.add(new BasicNameValuePair("duration", ""+aliveTime));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends post_info and see under their own keys and no duration; in both constructors
	 * start_date goes out as "start_time".
	 */
	public  UserLogRequest(String cameraid, String status, String start_date, String post_info, String see){
		setPath("/user/user_log");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", cameraid));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("start_time", start_date));
		params.add(new BasicNameValuePair("post_info", post_info));
		params.add(new BasicNameValuePair("see", see));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
