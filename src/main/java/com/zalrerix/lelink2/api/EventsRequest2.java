/*
 * Builds the same query as EventsRequest, but sends it to /alarm/msglist instead of /events.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * @param user_id
 *            用户 id
 * @param camera_id
 *            摄像头 id
 * @param offset
 *            起始偏移
 * @param limit
 *            返回的最大结果个数
 */
public class EventsRequest2 extends BaseGetRequest {
	public EventsRequest2(String user_id, String camera_id, String startTime, String endTime, int limit, int offset) {

		String endpoint = "/alarm/msglist";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (user_id != null)
			pairs.add(new BasicNameValuePair("user_id", user_id));
		if (camera_id != null)
			pairs.add(new BasicNameValuePair("camera_id", camera_id));
		// A lone start or end time is dropped; both must be non-null for the time filter to be
		// sent.
		if (startTime != null && endTime != null) {
			pairs.add(new BasicNameValuePair("start_time", startTime));
			pairs.add(new BasicNameValuePair("end_time", endTime));
		}
		// These three are unconditional. Limit 10 and offset 0 always end the query with
		// "order_by=create_time&limit=10&offset=0", even with no other filter.
		pairs.add(new BasicNameValuePair("order_by", "create_time"));
		pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath(endpoint + (query != null ? "?" + query : ""));
	}
}
