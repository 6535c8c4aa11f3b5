/*
 * Builds a POST to /user/user_protection that sets a switch value, backed by a verification value,
 * as a UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Set security of users
 */
public class UserProtectionRequest extends BasePostRequest {
	
	public UserProtectionRequest(String token, String switch_button){
		setPath("/user/user_protection");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// token is sent as "captcha" and switch_button as "switch"; both are passed on without any
		// check.
		params.add(new BasicNameValuePair("captcha", token));
		params.add(new BasicNameValuePair("switch", switch_button));
	

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
