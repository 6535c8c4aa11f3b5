/*
 * Builds a GET to /camera/newSnapshot for one camera, identified by a camera_id query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetCameraSnapshot extends LVHttpGetRequest
{
	public LVGetCameraSnapshot(String camera_id)
	{

		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// A null camera_id leaves the query empty, giving /camera/newSnapshot? with no parameters.
		if (camera_id != null)
		{
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/camera/newSnapshot";
		setURI(uri + "?" + qs);
	}
}
