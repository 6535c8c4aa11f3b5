/*
 * Builds a GET request listing a day's clips, optionally scoped to one camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ClipsByDayRequest extends BaseGetRequest {
	public ClipsByDayRequest(String cameraId, String date) {
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// A null camera id is omitted, so the query then holds only the date. The date is always
		// added, in the form the caller passes.
		if (cameraId != null) {
			nameValuePairs.add(new BasicNameValuePair("camera_id", cameraId));
		}
		nameValuePairs.add(new BasicNameValuePair("date", date));
		setPath("/clips/getClipsByDay?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8));
	}
}
