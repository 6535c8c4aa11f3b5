/*
 * Builds GET requests about a camera. Three constructors query /camera/info by camera id, mac or
 * install tag, and one queries /camera/check_bind for a user. The overloads are told apart only by
 * their parameter types.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetCameraInfoRequest extends LVHttpGetRequest
{
	/**
	 * Either identifier may be null and is then left out; if both are null the URI is
	 * /camera/info? with no parameters.
	 */
	public LVGetCameraInfoRequest(String camera_id, String mac)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		if (camera_id != null)
		{
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}
		if (mac != null)
		{
			qParams.add(new BasicNameValuePair("mac", mac));
		}

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/camera/info";
		setURI(uri + "?" + qs);
	}

	public LVGetCameraInfoRequest(String camera_id)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		if (camera_id != null)
		{
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/camera/info";
		setURI(uri + "?" + qs);
	}

	/**
	 * user_id and mac are optional, so either is left out when null.
	 */
	public LVGetCameraInfoRequest(String user_id, String mac, String date)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		if (user_id != null)
		{
			qParams.add(new BasicNameValuePair("user_id", user_id));
		}
		if (mac != null)
		{
			qParams.add(new BasicNameValuePair("mac", mac));
		}
		// The date and a fixed time=60 are always appended after the optional fields, whatever
		// date holds.
		qParams.add(new BasicNameValuePair("date", date));
		qParams.add(new BasicNameValuePair("time", "60"));

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/camera/check_bind";
		setURI(uri + "?" + qs);
	}

	/**
	 * Sends exp_num under the name qrinstall_tag. This overload is picked by its int second
	 * argument, unlike the String one of the camera_id, mac form.
	 */
	public LVGetCameraInfoRequest(String exp_num, int type)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("qrinstall_tag", exp_num));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/camera/info";
		setURI(uri + "?" + qs);
	}
}
