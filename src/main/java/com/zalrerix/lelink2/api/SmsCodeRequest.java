/*
 * Builds the GET path that requests a registration SMS captcha for a mobile number.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SmsCodeRequest extends BaseGetRequest {
	public SmsCodeRequest(String mobile, String type, String time) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// All three are always added. IntlSmsCodeRequest sends code instead of captcha_type, to an
		// overseas path.
		pairs.add(new BasicNameValuePair("mobile", mobile));

		pairs.add(new BasicNameValuePair("captcha_type", type));
		pairs.add(new BasicNameValuePair("server_time", time));

		String query = URLEncodedUtils.format(pairs, "UTF-8");

		setPath("/user/register/mobile/captcha"
				+ (query != null ? "?" + query : ""));
	}
}
