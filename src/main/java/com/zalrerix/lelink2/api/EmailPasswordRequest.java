/*
 * Builds the GET path that asks for a password-reset captcha by username.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class EmailPasswordRequest extends BaseGetRequest {
	public EmailPasswordRequest(String username) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Only username is sent. SendCaptchaRequest uses the same path but adds captcha_type and
		// server_time.
		pairs.add(new BasicNameValuePair("username", username));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/user/password/reset/captcha" + (query != null ? "?" + query : ""));
	}
}
