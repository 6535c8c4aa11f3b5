/*
 * Builds a POST to /user/register/email whose UTF-8 form body carries the email address, captcha
 * and token, in that order.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class EmailRegisterRequest extends BasePostRequest {
	
	public EmailRegisterRequest(String email, String captcha, String token){
		setPath("/user/register/email");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("captcha", captcha));
		// token is sent under its own key here, while the password-reset and protection requests
		// put their token argument under "captcha".
		params.add(new BasicNameValuePair("token", token));
		
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
