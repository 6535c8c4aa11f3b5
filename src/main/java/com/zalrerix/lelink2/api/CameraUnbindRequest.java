/*
 * Builds a POST to /camera/unbind whose only form field is camera_id, taken from the constructor
 * argument id.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraUnbindRequest extends BasePostRequest {
	
	public CameraUnbindRequest(String id){
		setPath("/camera/unbind");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The argument named id goes out under the key camera_id, not id.
		params.add(new BasicNameValuePair("camera_id", id));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
