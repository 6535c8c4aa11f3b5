/*
 * Builds a GET to /user/password/reset/captcha with the email argument sent as the single username
 * parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetResetPasswordEmailRequest extends LVHttpGetRequest {

	public LVGetResetPasswordEmailRequest(String email) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("username", email));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/user/password/reset/captcha";
		setURI(uri + "?" + qs);
	}
}
