/*
 * Builds a paged GET to /camera/new/public filtered by category, with the offset and limit
 * converted to decimal strings.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetPublicCamerasRequest extends LVHttpGetRequest {

	public LVGetPublicCamerasRequest(String catId, int offset, int limit) 
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("category_id", catId));
		qParams.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		qParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		// For example, catId 3, offset 20 and limit 10 give category_id=3&offset=20&limit=10.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/camera/new/public";
		setURI(uri + "?" + qs);
	}
}
