/*
 * Builds the GET path for one page of public cameras in a category.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CameraListRequest extends BaseGetRequest {
	public CameraListRequest(String category_id,int offset,int limit) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("category_id", category_id));
		pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		// Pairs keep category, offset, limit order. Example: category 3, offset 20, limit 10 gives
		// "/camera/new/public?category_id=3&offset=20&limit=10".
		setPath("/camera/new/public?"+URLEncodedUtils.format(pairs, "UTF-8"));
	}
}
