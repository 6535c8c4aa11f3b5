/*
 * Builds a GET on an absolute URI at ApiConfig.serverHost for a PTZ command. The camera is
 * identified by a request header, not by the query.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class PtzCommandRequest extends BaseRequest {
	/**
	 * Reports a GET because this class extends BaseRequest directly instead of BaseGetRequest.
	 */
	@Override
	public boolean isGet() {
		return true;
	}

	public PtzCommandRequest(String camera_id, String ptzcmd, String speed,
			String value) {
		try {
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("ptzcmd", ptzcmd));
			nameValues.add(new BasicNameValuePair("speed", speed));
			nameValues.add(new BasicNameValuePair("value", value));
			String query = URLEncodedUtils.format(nameValues, "UTF-8");
			// This class creates its own HttpGet and builds the URI by hand; setPath is not used.
			getRequest = new HttpGet();
			String p = "http://" + ApiConfig.serverHost
					+ "/devices/ptz/ptz_command?" + query;
			uri = new URI(p);
			getRequest.setURI(uri);
			// The camera id travels only in this header; the query holds just ptzcmd, speed and
			// value.
			getRequest.setHeader("x-lenovows-device-id", camera_id);
		} catch (URISyntaxException e) {
		}
	}
}
