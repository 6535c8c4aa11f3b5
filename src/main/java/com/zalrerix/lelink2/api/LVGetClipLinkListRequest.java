/*
 * Builds a GET to /link/list for one camera, passed as a camera_id query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetClipLinkListRequest extends LVHttpGetRequest {

	public LVGetClipLinkListRequest(String camera_id) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// A null camera_id is left out, so the URI becomes /link/list? with nothing after the
		// question mark.
		if (camera_id != null) {
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/link/list";
		setURI(uri + "?" + qs);
	}

}
