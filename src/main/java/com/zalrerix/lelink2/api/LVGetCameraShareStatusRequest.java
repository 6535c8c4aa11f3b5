/*
 * Builds a GET to /camera/<id>/share/status, putting the camera id in the path rather than the
 * query.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class LVGetCameraShareStatusRequest extends LVHttpGetRequest
{
	public LVGetCameraShareStatusRequest(String camera_id)
	{

		List<NameValuePair> qParams = new ArrayList<NameValuePair>();

		// qParams is empty, so qs is an empty string and the URI ends in a bare ?.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		// The id is put into the path without URL encoding, so it must not contain characters such
		// as / or spaces.
		uri = "/camera/" + camera_id + "/share/status";
		setURI(uri + "?" + qs);
	}
}
