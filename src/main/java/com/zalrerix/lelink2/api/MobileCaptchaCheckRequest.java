/*
 * Builds a POST to /user/register/mobile/captcha/check that submits a mobile number and the code
 * the user entered.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MobileCaptchaCheckRequest  extends BasePostRequest{
	public MobileCaptchaCheckRequest(String mobile,String vericode){
		setPath("/user/register/mobile/captcha/check");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("mobile", mobile));
		// vericode is sent under the key "captcha"; the "UTF-8" literal below names the same
		// charset as HTTP.UTF_8 in sibling requests.
		params.add(new BasicNameValuePair("captcha", vericode));
		
		try{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
			postRequest.setEntity(entity);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
}
