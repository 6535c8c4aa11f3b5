/*
 * Builds a form-encoded POST to /clip/link/adcreate that sends user_id and clip_id as the body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVGetPermanentpreservationClipurl extends LVHttpPostRequest {

	public LVGetPermanentpreservationClipurl(String user_id, String clip_id) {
		String url = "/clip/link/adcreate";

        // The relative path is given to the inherited setURI before the body is attached. If UTF-8
        // encoding fails, the request keeps its URI but has no entity.
        setURI(url);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("user_id", user_id));
		formparams.add(new BasicNameValuePair("clip_id", clip_id));
		
		try {
			UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
