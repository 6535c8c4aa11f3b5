/*
 * Builds the GET path that asks for an overseas registration SMS code for a mobile number.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IntlSmsCodeRequest extends BaseGetRequest {
	public IntlSmsCodeRequest(String mobile, String code, String time) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// All three values are added unchecked, in mobile, code, server_time order. Example:
		// "?mobile=m&code=c&server_time=t".
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("code", code));
		pairs.add(new BasicNameValuePair("server_time", time));

		String query = URLEncodedUtils.format(pairs, "UTF-8");

		setPath("/user/register/oversea/mobile/captcha"
				+ (query != null ? "?" + query : ""));
	}
}
