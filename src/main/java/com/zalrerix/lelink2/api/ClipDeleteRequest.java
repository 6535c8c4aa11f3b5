/*
 * Builds a GET request that deletes one clip by putting its id in the query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ClipDeleteRequest extends BaseGetRequest {
	public ClipDeleteRequest(String clipId) {
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("clip_id", clipId));
		// URLEncodedUtils encodes the value, so a clip id "a b" gives the path
		// "/clip/delete?clip_id=a+b".
		setPath("/clip/delete?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8));
	}
}
