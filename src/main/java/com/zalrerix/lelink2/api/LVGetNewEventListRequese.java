/*
 * Builds a paged GET to /alarm/msglist, always ordered by create_time. Filter parameters are added
 * only when they are given.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetNewEventListRequese extends LVHttpGetRequest {

	public LVGetNewEventListRequese(String user_id, String camera_id,
                                    String start_time, String end_time, int limit, int offset) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		if(user_id != null){
			qParams.add(new BasicNameValuePair("user_id", user_id));
		}
		if(camera_id != null){
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}

		// The time range is sent only when both ends are non-null, so a single bound is dropped
		// silently.
		if(start_time != null && end_time != null){
			qParams.add(new BasicNameValuePair("start_time", start_time));
			qParams.add(new BasicNameValuePair("end_time", end_time));
		}
		qParams.add(new BasicNameValuePair("order_by", "create_time"));
		// limit and offset are always sent. For example, user_id u1 with every other filter null,
		// limit 20 and offset 0 gives user_id=u1&order_by=create_time&limit=20&offset=0.
		qParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		qParams.add(new BasicNameValuePair("offset", String.valueOf(offset)));

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/alarm/msglist";
		setURI(uri + "?" + qs);

	}
}
