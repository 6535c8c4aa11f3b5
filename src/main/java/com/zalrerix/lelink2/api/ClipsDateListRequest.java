/*
 * Builds a GET request for the list of dates that have clips, optionally for one camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ClipsDateListRequest extends BaseGetRequest {
	public ClipsDateListRequest(String cameraId) {
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		if (cameraId != null) {
			nameValuePairs.add(new BasicNameValuePair("camera_id", cameraId));
		}
		// With a null camera id the list is empty, so the path ends in a bare "?" with no
		// parameters.
		setPath("/clips/getClipsDateList?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8));
	}
}
