/*
 * Builds a form-encoded POST to /shareops/invite with camera_id and members fields.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVInviteCameraMemberRequest extends LVHttpPostRequest {

	public LVInviteCameraMemberRequest(String camer_id, String mobile) { 
		String url = "/shareops/invite";
        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("camera_id", camer_id));
		// The mobile argument is sent as members. If UTF-8 encoding fails, the trace is printed
		// and the request has no body.
		formparams.add(new BasicNameValuePair("members", mobile));
		try {
			UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}			
	}
}
