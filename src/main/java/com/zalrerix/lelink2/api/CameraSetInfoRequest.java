/*
 * Builds a POST to /camera/setCameraSetInfo with user_id and the settings array serialised to JSON
 * text in the setInfo field.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

public class CameraSetInfoRequest extends BasePostRequest{
	
	public CameraSetInfoRequest(String userId,JSONArray setting){
		setPath("/camera/setCameraSetInfo");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// setting must not be null, or toString throws before any body is set; a JSONArray prints
		// as compact JSON, e.g. [{"a":1}].
		params.add(new BasicNameValuePair("setInfo", setting.toString()));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
