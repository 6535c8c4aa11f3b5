/*
 * Builds a GET on /shareops/kick/member whose only parameter is camera_id.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCameraRequest extends BaseGetRequest {
	public DeleteCameraRequest(String camera_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The id is added unchecked and form-encoded. Example: "a b" is sent as "camera_id=a+b".
		pairs.add(new BasicNameValuePair("camera_id", camera_id));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/shareops/kick/member?" + query);
	}
}
