/*
 * Builds a GET to /events that lists events ordered by create_time. It filters them by user,
 * camera and time window, and pages them by limit and offset.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetEventListRequest extends LVHttpGetRequest
{
	public LVGetEventListRequest(String user_id, String camera_id, String start_time, String end_time, int limit,
			int offset)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();

		if (user_id != null)
		{
			qParams.add(new BasicNameValuePair("user_id", user_id));
		}
		if (camera_id != null)
		{
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}
		// Both time bounds must be non-null for either one to be sent.
		if (start_time != null && end_time != null)
		{
			qParams.add(new BasicNameValuePair("start_time", start_time));
			qParams.add(new BasicNameValuePair("end_time", end_time));
		}
		// order_by, limit and offset are always sent. Unlike the clips request, -1 is not treated
		// as off, so a limit of -1 goes out as limit=-1.
		qParams.add(new BasicNameValuePair("order_by", "create_time"));
		qParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		qParams.add(new BasicNameValuePair("offset", String.valueOf(offset)));

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/events";
		setURI(uri + "?" + qs);
	}
}
