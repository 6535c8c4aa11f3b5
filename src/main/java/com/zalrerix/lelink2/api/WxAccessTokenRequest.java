/*
 * Builds a GET to a URL supplied whole by the caller, not a path under the API host, with appid,
 * secret, code and grant_type as the query string.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WxAccessTokenRequest extends BaseGetRequest {

	public WxAccessTokenRequest(String path, String appid, String secret, String code,
			String grant_type) {
		
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		query_params.add(new BasicNameValuePair("appid", appid));
		query_params.add(new BasicNameValuePair("secret", secret));
		query_params.add(new BasicNameValuePair("code", code));
		query_params.add(new BasicNameValuePair("grant_type", grant_type));
		String params = URLEncodedUtils.format(query_params, "UTF-8");
		
		try {
			// The caller's path is used as given, with "?" and the encoded query appended; on a
			// URISyntaxException the stack trace is printed and setURI is skipped.
			uri = new URI(path + "?" + params);
			getRequest.setURI(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
}
