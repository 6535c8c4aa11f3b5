/*
 * Builds a GET to /devices/localmedia/ready on the Sirius server. It sends the device id, the
 * media name, the app uuid and the token as query parameters. It builds the absolute URI itself
 * instead of passing a relative path to setURI.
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

public class LVDevicesLocalmediaReady extends LVHttpGetRequest {

	public LVDevicesLocalmediaReady(String camera_id, String filename) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("device_id", camera_id));
		qParams.add(new BasicNameValuePair("media_name", filename));
		qParams.add(new BasicNameValuePair("mobile_id", LVAPI.getUuid()));
		// The token goes in the query string, so it becomes part of the URL itself.
		qParams.add(new BasicNameValuePair("token", LVAPI.getToken()));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
		uri = "/devices/localmedia/ready";
		uri += "?" + qs;

		// The inherited httpScheme is joined directly to the host, so it must already contain its
		// own :// separator.
		String baseURI = httpScheme + LVAPIConstant.SiriusServer_Address;
		try {
			requestURI = new URI(baseURI + uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		httpGet.setURI(requestURI);
	}

}
