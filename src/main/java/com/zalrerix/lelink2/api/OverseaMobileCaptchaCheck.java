/*
 * Builds a POST to /user/register/oversea/mobile/captcha/check whose UTF-8 form body holds mobile,
 * code and captcha.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class OverseaMobileCaptchaCheck extends BasePostRequest{

	public OverseaMobileCaptchaCheck(String mobile,String area_code,String captcha){
		this.setPath("/user/register/oversea/mobile/captcha/check");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile",mobile));
		// The area_code argument is sent under the field name code, the same name the oversea
		// captcha request uses in its query.
		params.add(new BasicNameValuePair("code",area_code));
		params.add(new BasicNameValuePair("captcha",captcha));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
