/*
 * Builds a GET to /user/register/oversea/mobile/captcha with mobile, code and server_time as the
 * query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetOverseaMobileCaptchaRequest extends LVHttpGetRequest {

	public LVGetOverseaMobileCaptchaRequest(String mobile, String code, String server_time) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("mobile", mobile));
		qParams.add(new BasicNameValuePair("code", code));
		qParams.add(new BasicNameValuePair("server_time", server_time));
		// Each value is UTF-8 form-encoded, so a "+" in code is sent as %2B.
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/user/register/oversea/mobile/captcha";
		setURI(uri + "?" + qs);
	}
}
