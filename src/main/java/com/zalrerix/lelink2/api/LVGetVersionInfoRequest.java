/*
 * Builds a GET to /get/upgrade/info with the single version parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetVersionInfoRequest extends LVHttpGetRequest {

	public LVGetVersionInfoRequest(String version) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("version", version));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/get/upgrade/info";
		setURI(uri + "?" + qs);
	}

}
