/*
 * Builds a GET to /camera/self under the shared base URI with an empty query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class LVGetSelfCamerasRequest extends LVHttpGetRequest {

	public LVGetSelfCamerasRequest() {		
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// An empty list formats to "", so the path ends as /camera/self?.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/camera/self";
		setURI(uri + "?" + qs);
	}
}
