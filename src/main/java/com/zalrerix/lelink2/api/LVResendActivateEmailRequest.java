/*
 * Builds a server-relative GET that asks for the activation email to be sent again to the given
 * address.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVResendActivateEmailRequest extends LVHttpGetRequest{
	public LVResendActivateEmailRequest(String email){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        
		qParams.add(new BasicNameValuePair("email", email));
				
	    // The email is percent-encoded, so an "@" in it is sent as %40.
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/user/email/activate/resend";
		setURI(uri+"?"+qs);
	}
}
