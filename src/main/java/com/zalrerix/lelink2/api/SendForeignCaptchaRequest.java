/*
 * Builds the GET path that requests an overseas password-reset SMS captcha by mobile number and
 * code.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SendForeignCaptchaRequest extends BaseGetRequest {
	public SendForeignCaptchaRequest(String mobile, String code, String time) {
		// /user/password/oversea/reset/captcha
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// Uses the same three keys as IntlSmsCodeRequest, but sends them to the reset path instead
		// of the registration path.
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("code", code));
		pairs.add(new BasicNameValuePair("server_time", time));

		String query = URLEncodedUtils.format(pairs, "UTF-8");

		setPath("/user/password/oversea/reset/captcha"
				+ (query != null ? "?" + query : ""));
	}
}
