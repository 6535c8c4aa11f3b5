/*
 * Builds a form POST that resets a password on the oversea path, sending the account, verification
 * code, new password and captcha.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVOverseaResetMobilePasswordRequest extends LVHttpPostRequest {
    public LVOverseaResetMobilePasswordRequest(
    		String username, String code, String password, String captcha) {
        String url = "/user/password/oversea/reset";
        
	    setURI(url);
	    
	    List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
	    // The username parameter is sent under the key mobile.
	    formparams.add(new BasicNameValuePair(
	    		"mobile", username)); 
	    formparams.add(new BasicNameValuePair(
	    		"code", code)); 
	    formparams.add(new BasicNameValuePair(
	    		"password", password)); 
	    // Unlike login, where it is optional, captcha is always added here, even when it is null.
	    formparams.add(new BasicNameValuePair(
	    		"captcha", captcha));
	    
	    try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					formparams, "UTF-8");
	        httpPost.setEntity(entity);
	    } catch (UnsupportedEncodingException e) {
	        // writing error to Log
	        e.printStackTrace();
	    }
	}
}
