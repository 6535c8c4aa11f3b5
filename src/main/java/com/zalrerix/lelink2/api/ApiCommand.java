/*
 * Builds the GET path for the clip list at /camera/clips, adding each filter only when it is
 * supplied.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 视频片段列表
 */
public class ApiCommand extends BaseGetRequest {
	public ApiCommand(String camera_id, String event_id,String start_time, String end_time,int limit,int offset) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		if (camera_id != null)
			pairs.add(new BasicNameValuePair("camera_id", camera_id));
		
		if (event_id != null)
			pairs.add(new BasicNameValuePair("event_id", event_id));
		
		// Start and end times go in as a pair; if either is null, neither is sent.
		if (start_time != null && end_time != null){
			pairs.add(new BasicNameValuePair("start_time", start_time));
			pairs.add(new BasicNameValuePair("end_time", end_time));
		}
		
		// -1 in either limit or offset drops both. Example: limit 20 with offset -1 sends neither,
		// while 20 and 0 send "limit=20&offset=0".
		if (limit != -1 && offset != -1){
			pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		}
		
		
		String query = URLEncodedUtils.format(pairs, "UTF-8");
        setPath("/camera/clips" +
                (query != null ? "?" + query: ""));
	}
}
