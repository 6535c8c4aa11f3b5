/*
 * Builds a GET to /user/password/reset/captcha with username, captcha_type and server_time as the
 * query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetMobileResetPasswordRequest extends LVHttpGetRequest {

	public LVGetMobileResetPasswordRequest(String mobile, String captcha_type, String server_time) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// The mobile argument is sent under the key username. This is the same endpoint that the
		// email reset request uses with only username.
		qParams.add(new BasicNameValuePair("username", mobile));
		qParams.add(new BasicNameValuePair("captcha_type", captcha_type));
		qParams.add(new BasicNameValuePair("server_time", server_time));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri = "/user/password/reset/captcha";
		setURI(uri + "?" + qs);
	}
}
