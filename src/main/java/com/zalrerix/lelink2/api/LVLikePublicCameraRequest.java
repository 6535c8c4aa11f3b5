/*
 * Builds a GET to /camera/{camera_id}/like under the shared base URI with an empty query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class LVLikePublicCameraRequest extends LVHttpGetRequest {

	public LVLikePublicCameraRequest(String camera_id) 
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		// camera_id goes into the path without encoding, unlike the query values in other
		// requests, so it must already be valid in a URI path.
		String uri = "/camera/"+camera_id+"/like";
		setURI(uri + "?" + qs);
	}
}
