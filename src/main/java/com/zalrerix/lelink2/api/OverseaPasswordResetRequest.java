/*
 * Sends a form POST to /user/password/oversea/reset with mobile, code, password and captcha in
 * that order, UTF-8 form-encoded. It uses the same field names as the captcha check request, with
 * password inserted between code and captcha. An encoding failure is only printed, and the body
 * stays unset.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class OverseaPasswordResetRequest extends BasePostRequest {
	public OverseaPasswordResetRequest(String mobile, String code, String password, String captcha) {
		setPath("/user/password/oversea/reset");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));

		nameValuePairs.add(new BasicNameValuePair("code", code));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));

		try {
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
