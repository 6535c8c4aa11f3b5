/*
 * Builds a POST request for the set-pro path, sending device name, device uuid and user id as a
 * UTF-8 form body. Two constructors differ only in whether a leading "status" field is added. Each
 * constructor sets the path and the entity itself instead of sharing code, so a change to the
 * fields must be made in both.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SetProRequest extends BasePostRequest {
	/**
	 * Sends no status field, so the body carries exactly device_name, device_uuid and user_id, in
	 * that order.
	 */
	public SetProRequest(String deviceName, String deviceUuid, String userId) {
		setPath("/user/set_pro");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
		nameValuePairs.add(new BasicNameValuePair("device_uuid", deviceUuid));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The extra first argument goes out as "status" ahead of the other fields. For example, ("1",
	 * "cam", "u-1", "42") encodes as status=1&device_name=cam&device_uuid=u-1&user_id=42.
	 */
	public SetProRequest(String type, String deviceName, String deviceUuid, String userId) {
		setPath("/user/set_pro");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("status", type));
		nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
		nameValuePairs.add(new BasicNameValuePair("device_uuid", deviceUuid));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		// A rejected encoding is only printed, leaving the post request with no entity from this
		// constructor.
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
