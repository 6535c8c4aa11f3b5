/*
 * Builds a POST to the Weibo status update API, carrying the caller's access token and status text
 * as UTF-8 form fields. Unlike the relative-path requests, it sets an absolute URL on httpPost
 * directly instead of calling setURI.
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

public class LVWeiboShareTextRequest extends LVHttpPostRequest {

	public LVWeiboShareTextRequest(String token,String status) {

		final String url = "https://api.weibo.com/2/statuses/update.json";
		try {
			requestURI = new URI(url);
		} catch (URISyntaxException e1) {
			// If parsing failed, requestURI keeps whatever value it already had, and that value is
			// what the next line sets on httpPost.
			e1.printStackTrace();
		}
		httpPost.setURI(requestURI);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("access_token", token));
		// Status text is form-encoded, so "hi there" is sent as status=hi+there.
		formparams.add(new BasicNameValuePair("status", status));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
