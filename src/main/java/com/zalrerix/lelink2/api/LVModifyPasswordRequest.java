/*
 * Builds a POST that changes the user's password, sending the current and the new password as a
 * UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVModifyPasswordRequest extends LVHttpPostRequest {
	public LVModifyPasswordRequest(String cur_password, String new_password) {
        String url = "/user/password/modify";
        
	    setURI(url);
	    
	    List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
	    // The current password goes under c_password and the new one under password; the pairs are
	    // encoded in the order they are added.
	    formparams.add(new BasicNameValuePair("c_password", cur_password)); 
	    formparams.add(new BasicNameValuePair("password", new_password)); 
	    try {
			// The JVM must support UTF-8, so the catch branch is not expected to run in practice.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
	        httpPost.setEntity(entity);
	    } catch (UnsupportedEncodingException e) {
	        // writing error to Log
	        e.printStackTrace();
	    }
	}
}
