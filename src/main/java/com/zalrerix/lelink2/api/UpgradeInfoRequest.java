/*
 * Builds a GET request for upgrade information, passing version and type as query parameters on
 * the path given to the base class.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UpgradeInfoRequest extends BaseGetRequest {
	public UpgradeInfoRequest(String version, String type) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("version", version));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		// Pairs join with '&' in insertion order, e.g. version 1.2 and type full give
		// version=1.2&type=full.
		String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

		String path;
		path = "/upgrade/info?" + urlParams;

		setPath(path);

	}

}
