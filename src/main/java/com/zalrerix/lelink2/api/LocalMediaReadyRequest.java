/*
 * Builds a GET request for the local-media-ready endpoint, with a full URL assembled from
 * ApiConfig.serverHost. Device id, media name, the account from ApiClient and the token all go in
 * the URL-encoded query string.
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

public class LocalMediaReadyRequest extends BaseGetRequest {
	public LocalMediaReadyRequest(String deviceid, String medianame) {
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", deviceid));
		nameValuePairs.add(new BasicNameValuePair("media_name", medianame));
		nameValuePairs.add(new BasicNameValuePair("mobile_id",ApiClient.getAccount()));
		// The token travels as a query parameter here, in addition to any Authorization header the
		// executor adds.
		nameValuePairs.add(new BasicNameValuePair("token", ApiClient.getToken()));

		String path = "/devices/localmedia/ready?"
				+ URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);

		// serverHost is read at construction time, so a request built before it is set keeps the
		// empty host in its URL.
		String urlString = "https://" + ApiConfig.serverHost + path;

		try {
			this.uri = new URI(urlString);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// On a URI syntax error this sets whatever uri already held.
		this.getRequest.setURI(this.uri);
	}
}
