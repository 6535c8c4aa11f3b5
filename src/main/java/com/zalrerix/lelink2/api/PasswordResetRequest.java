/*
 * Builds a POST to /user/password/reset carrying the username, the new password and a verification
 * value.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PasswordResetRequest extends BasePostRequest {
	
	public PasswordResetRequest(String username, String password1, String token){
		setPath("/user/password/reset");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password1));
		// The token argument is sent under the key "captcha" and password1 under "password", so
		// callers must pass the code the server expects there.
		params.add(new BasicNameValuePair("captcha", token));
		
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
