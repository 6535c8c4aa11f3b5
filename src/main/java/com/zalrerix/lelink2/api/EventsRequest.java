/*
 * Builds the GET path for a paged, optionally time-filtered event list at /events, ordered by
 * create_time.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * @param uid
 *            用户 id
 * @param cid
 *            摄像头 id
 * @param offset
 *            起始偏移
 * @param limit
 *            返回的最大结果个数
 */
public class EventsRequest extends BaseGetRequest {
	public EventsRequest(String uid, String cid, String startTime, String endTime, int limit, int offset) {

		String endpoint = "/events";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The user and camera filters are each optional; start and end times are sent only as a
		// pair.
		if (uid != null)
			pairs.add(new BasicNameValuePair("user_id", uid));
		if (cid != null)
			pairs.add(new BasicNameValuePair("camera_id", cid));
		if (startTime != null && endTime != null) {
			pairs.add(new BasicNameValuePair("start_time", startTime));
			pairs.add(new BasicNameValuePair("end_time", endTime));
		}
		// Ordering and paging are always sent; there is no -1 sentinel as in ApiCommand. Example:
		// limit 20, offset 40 ends the query with "order_by=create_time&limit=20&offset=40".
		pairs.add(new BasicNameValuePair("order_by", "create_time"));
		pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath(endpoint + (query != null ? "?" + query : ""));
	}
}
