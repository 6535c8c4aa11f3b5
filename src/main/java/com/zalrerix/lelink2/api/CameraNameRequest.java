/*
 * Builds a POST to /camera/setting_name whose form body carries camera_name, camera_id and the
 * camera type.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraNameRequest extends BasePostRequest {
	
	public CameraNameRequest(String camera_id, String camera_name,String camera_type){
		setPath("/camera/setting_name");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_name", camera_name));
		params.add(new BasicNameValuePair("camera_id", camera_id));
		// The type goes under the camelCase key cameraType, unlike the snake_case keys above; the
		// body keeps insertion order, so the name precedes the id.
		params.add(new BasicNameValuePair("cameraType", camera_type));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
