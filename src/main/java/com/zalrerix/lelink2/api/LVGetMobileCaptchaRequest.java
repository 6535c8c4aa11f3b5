/*
 * Builds a GET to /user/register/mobile/captcha, sending mobile, captcha_type and server_time as a
 * UTF-8 form-encoded query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetMobileCaptchaRequest extends LVHttpGetRequest {

	public LVGetMobileCaptchaRequest(String mobile, String captcha_type, String server_time) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("mobile", mobile));
		qParams.add(new BasicNameValuePair("captcha_type", captcha_type));
		qParams.add(new BasicNameValuePair("server_time", server_time));
		// The pairs are joined with "&" in insertion order, for example
		// mobile=1&captcha_type=2&server_time=3, then appended after "?" and passed to setURI.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/user/register/mobile/captcha";
		setURI(uri + "?" + qs);
	}
}
