/*
 * Builds a GET to /shareops/kick/member with the camera id as the only query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetDeleteShareCameraRequest extends LVHttpGetRequest {
	public LVGetDeleteShareCameraRequest(String camera_id){
		
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// The camera_id is always added; an id such as 12 gives
		// /shareops/kick/member?camera_id=12.
		qParams.add(new BasicNameValuePair("camera_id", camera_id));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/shareops/kick/member";

		setURI(uri + "?" + qs);
	}
}
