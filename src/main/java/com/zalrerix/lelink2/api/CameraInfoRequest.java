/*
 * Four constructors build GET paths. Three query /camera/info: by camera id, by camera id plus
 * MAC, or by QR-install tag. One queries /camera/check_bind for a user and MAC. Optional ids are
 * dropped when null, but date and qrinstall_tag are added unchecked.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CameraInfoRequest extends BaseGetRequest {
	/**
	 * Either filter may be null; with both null the path is "/camera/info?".
	 */
	public CameraInfoRequest(String camera_id, String mac) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		if (camera_id != null)
			pairs.add(new BasicNameValuePair("camera_id", camera_id));
		if (mac != null)
			pairs.add(new BasicNameValuePair("mac", mac));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/camera/info" + (query != null ? "?" + query : ""));
	}
	
	public CameraInfoRequest(String camera_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		if (camera_id != null)
			pairs.add(new BasicNameValuePair("camera_id", camera_id));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/camera/info" + (query != null ? "?" + query : ""));
	}
	
	/**
	 * Goes to /camera/check_bind, not /camera/info. date is always added and time is fixed.
	 * Example: user 5, mac m, date d gives "user_id=5&mac=m&date=d&time=60".
	 */
	public CameraInfoRequest(String user_id, String mac, String date) {
		// /camera/check_bind
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		if (user_id != null)
			pairs.add(new BasicNameValuePair("user_id", user_id));
		if(mac!=null)
			pairs.add(new BasicNameValuePair("mac", mac));

		pairs.add(new BasicNameValuePair("date", date));
		pairs.add(new BasicNameValuePair("time", "60"));
		String query = URLEncodedUtils.format(pairs, "UTF-8");

		setPath("/camera/check_bind" + (query != null ? "?" + query : ""));
	}
	
	/**
	 * The int only separates this overload from CameraInfoRequest(String). The tag is added
	 * without a null check.
	 */
	public CameraInfoRequest(String qrinstall_tag,int i) {
		// /camera/info
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("qrinstall_tag", qrinstall_tag));
		String query = URLEncodedUtils.format(pairs, "UTF-8");

		setPath("/camera/info" + (query != null ? "?" + query : ""));
	}
}
