/*
 * Builds a POST to /user/register/oversea/mobile that registers by mobile number together with a
 * country code, password and captcha.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class OverseaMobileRegisterRequest extends BasePostRequest {
	
	public OverseaMobileRegisterRequest(String mobile,String country_code, String password, String captcha){
		setPath("/user/register/oversea/mobile");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		// country_code goes out under the short key "code"; the other three keys match their
		// argument names, and the body keeps this insertion order.
		params.add(new BasicNameValuePair("code", country_code));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("captcha", captcha));
		
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
