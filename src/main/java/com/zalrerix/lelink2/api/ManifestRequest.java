/*
 * Builds a GET request for the Android manifest, with one query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ManifestRequest extends BaseGetRequest {
	public ManifestRequest(String version) {
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The constructor's version argument is sent under the key "user_id", so the server
		// receives it as that field.
		nameValuePairs.add(new BasicNameValuePair("user_id", version));
		setPath("/mobile/android/manifest?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8));
	}
}
