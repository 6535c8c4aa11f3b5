/*
 * Builds a POST request that starts a live stream on the stream host. It sets a full URI itself
 * instead of using setPath, adds the token and the device id as headers on the HttpPost, and sends
 * device, address, bitrate and a fixed user agent as a UTF-8 form body.
 * ApiAsyncTask.executeRequest reads only this request's URI and entity and sets its own
 * Authorization header on the connection.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LiveInitRequest extends BasePostRequest {
	public LiveInitRequest(String deviceId, String ipport, String bitrate) {
		// The port is hard-coded here, so ApiConfig.shadowHost must hold a bare host name.
		String urlString = "https://" + ApiConfig.shadowHost + ":443/stream/live/init";
		try {
			uri = new URI(urlString);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// If the URI failed to parse, uri keeps its earlier value and that value is set on the
		// post request.
		postRequest.setURI(uri);
		postRequest.setHeader("Authorization", ApiClient.getToken());
		postRequest.setHeader("x-lenovows-device-id", deviceId);
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		nameValuePairs.add(new BasicNameValuePair("ss_ip", ipport));
		nameValuePairs.add(new BasicNameValuePair("bit_rate", bitrate));
		// The user agent is always the literal "android", whatever device is running.
		nameValuePairs.add(new BasicNameValuePair("user_agent","android"));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
