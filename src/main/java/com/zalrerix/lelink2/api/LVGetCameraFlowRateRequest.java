/*
 * Builds a GET to /v1/flow/trace_snap on the Twinkle server, passing the camera id as device_id,
 * and sets the absolute URI itself.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetCameraFlowRateRequest extends LVHttpGetRequest {

	public LVGetCameraFlowRateRequest(String camera_id) {

		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("device_id", camera_id));

		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		try {
			// Scheme, host and path are joined directly, so httpScheme must already end with its
			// own separator.
			String baseURI = httpScheme + LVAPIConstant.TwinkleServer_Address
					+ "/v1/flow/trace_snap";
			requestURI = new URI(baseURI + "?" + qs);
			httpGet.setURI(requestURI);
		} catch (URISyntaxException e) {
		}
	}
}
