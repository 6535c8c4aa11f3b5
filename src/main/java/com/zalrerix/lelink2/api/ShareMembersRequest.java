/*
 * Builds the GET path for a camera's share status, with camera_id placed inside the path.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ShareMembersRequest extends BaseGetRequest {
	public ShareMembersRequest(String camera_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		// The pair list is empty, so the query is "". Example: id 9 gives
		// "/camera/9/share/status?".
		setPath("/camera/" + camera_id + "/share/status"
				+ (query != null ? "?" + query : ""));
	}
}
