/*
 * Builds the GET path for a camera's latest snapshot.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CameraRequest extends BaseGetRequest {
	public CameraRequest(String camera_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// A null camera id leaves the query empty, so the path becomes "/camera/newSnapshot?".
		if (camera_id != null)
			pairs.add(new BasicNameValuePair("camera_id", camera_id));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/camera/newSnapshot"
				+ (query != null ? "?" + query : ""));
	}
}
