/*
 * Builds a GET to /upgrade/info that sends the current version and a type as query parameters.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetRomVersionsRequest extends LVHttpGetRequest {

	public LVGetRomVersionsRequest(String curVersion, String type) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("version", curVersion));
		qParams.add(new BasicNameValuePair("type", type));
		// For example, version 1.0 and type a give version=1.0&type=a.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/upgrade/info";
		setURI(uri + "?" + qs);
	}

}
