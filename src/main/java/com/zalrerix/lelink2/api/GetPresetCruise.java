/*
 * Builds a POST to /device/get/preset_cruise whose UTF-8 form body holds camera_id and types.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GetPresetCruise extends BasePostRequest {
	public static int counter = 0;

	public GetPresetCruise(String camera_id,String types) {
		this.setPath("/device/get/preset_cruise" );

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", camera_id));
		params.add(new BasicNameValuePair("types", types));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
