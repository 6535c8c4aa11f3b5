/*
 * Builds a POST to /camera/bind whose UTF-8 form body holds the device's mac and the chosen
 * camera_name, set on the inherited postRequest.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraBindRequest extends BasePostRequest {
	
	public CameraBindRequest(String mac, String camera_name){
		setPath("/camera/bind");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mac", mac));
		params.add(new BasicNameValuePair("camera_name", camera_name));

		try {
			// HTTP.UTF_8 names the same charset as the "UTF-8" literal used in sibling requests;
			// if encoding failed, no body would be set.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
