/*
 * Builds a GET to /devices/media_state on the SiriusServer host, with device_id and media_name in
 * the query. It sets httpGet directly rather than using the shared base URI.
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

public class LVGetMobileMediaStateRequest extends LVHttpGetRequest {

	public LVGetMobileMediaStateRequest(String device_id, String media_name) {

		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("device_id", device_id));
		qParams.add(new BasicNameValuePair("media_name", media_name));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String url = "http://" + LVAPIConstant.SiriusServer_Address +"/devices/media_state";

		try {
	        requestURI = new URI(url + "?" + qs);
	    } catch (URISyntaxException e1) {
	        e1.printStackTrace();
	    }
		// httpGet already exists here because the superclass constructor runs before this body.
		httpGet.setURI(requestURI);
	}
}
