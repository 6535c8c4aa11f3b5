/*
 * Builds the GET path for the alarm list, filtered by user, date range and, when given, camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 报警列表
 */
public class AlarmListRequest extends BaseGetRequest {
	public AlarmListRequest(String user_id, String start, String end, String camera_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Without a user id no pair is added, so the path becomes "/alarm/list?" with an empty
		// query.
		if (user_id != null) {
			pairs.add(new BasicNameValuePair("user_id", user_id));
			pairs.add(new BasicNameValuePair("start_date", start));
			pairs.add(new BasicNameValuePair("end_date", end));

			// A null camera id is sent as an empty value rather than omitted, ending the query
			// with "&camera_id=".
			if (camera_id != null)
				pairs.add(new BasicNameValuePair("camera_id", camera_id));
			else {
				pairs.add(new BasicNameValuePair("camera_id", ""));
			}
		}

		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/alarm/list" +
				(query != null ? "?" + query: ""));
	}
}
