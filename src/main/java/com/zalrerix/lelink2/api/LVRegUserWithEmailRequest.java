/*
 * Builds a form POST that registers a user by email, sending the email, captcha and token as a
 * UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVRegUserWithEmailRequest extends LVHttpPostRequest{
	public LVRegUserWithEmailRequest(String email, String captcha, String token){
		String url = "/user/register/email";
	        
		setURI(url);
		    
		List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
		// The three pairs are encoded in this order, and each is added even when its value is
		// null.
		formparams.add(new BasicNameValuePair("email", email)); 
		formparams.add(new BasicNameValuePair("captcha", captcha)); 
		formparams.add(new BasicNameValuePair("token", token));
		    
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// writing error to Log
			e.printStackTrace();
		}
		
	}
}
