/*
 * Builds a plain-HTTP GET to /devices/open_sound_monitor on ApiConfig.serverHost here, not through
 * the HTTPS API base. The current ApiClient token goes in the query string and device_id goes in a
 * custom request header. If the URI is invalid, the exception is swallowed, the header is never
 * set, and uri stays null.
 */
package com.zalrerix.lelink2.api;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OpenSoundMonitorRequest extends BaseRequest {
	public OpenSoundMonitorRequest(String device_id) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", ApiClient.getToken()));
			String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

			getRequest = new HttpGet();
			Log.d("abcdeffff", String.format("%s", ApiConfig.serverHost));
			String s = "http://" + ApiConfig.serverHost + "/devices/open_sound_monitor?" + urlParams;
			uri = new URI(s);
			getRequest.setURI(uri);
			getRequest.setHeader("x-lenovows-device-id", device_id);

		} catch (URISyntaxException e) {

		}
	}

	@Override
	public boolean isGet() {
		return true;
	}

}
