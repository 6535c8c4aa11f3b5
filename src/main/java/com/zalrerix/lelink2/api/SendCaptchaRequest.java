/*
 * Builds the GET path that requests a password-reset captcha for a username, with a captcha type
 * and server time.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SendCaptchaRequest extends BaseGetRequest {
	public SendCaptchaRequest(String old_mail, String type, String time) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// old_mail is sent under the "username" key; the three values are added without null
		// checks.
		pairs.add(new BasicNameValuePair("username", old_mail));

		pairs.add(new BasicNameValuePair("captcha_type", type));
		pairs.add(new BasicNameValuePair("server_time", time));

		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/user/password/reset/captcha" + (query != null ? "?" + query : ""));
	}
}
