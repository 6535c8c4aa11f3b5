/*
 * Builds a POST to /lenovo/register/mobile whose UTF-8 form body holds lenovoid, st, mobile and
 * captcha.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LenovoRegisterMobile extends BasePostRequest{

	// extra is accepted but not sent to the server
	public LenovoRegisterMobile(String lenovoid,String st,String mobile,String captcha,String extra){
		this.setPath("/lenovo/register/mobile");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fields are encoded in the order they are added. For example, lenovoid "a", st "b",
		// mobile "123" and captcha "9" give lenovoid=a&st=b&mobile=123&captcha=9.
		params.add(new BasicNameValuePair("lenovoid", lenovoid));
		params.add(new BasicNameValuePair("st", st));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("captcha", captcha));
		try {
			// If encoding fails, a stack trace is printed and no entity is set.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
