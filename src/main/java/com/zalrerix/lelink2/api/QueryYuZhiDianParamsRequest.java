/*
 * Builds a POST to /device/get/preset_cruise that sends camera_id and types as UTF-8 form fields
 * on the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class QueryYuZhiDianParamsRequest extends LVHttpPostRequest{
	public static int sequence = 0;

	public QueryYuZhiDianParamsRequest( String camera_id, String types) {
		final String uri = "/device/get/preset_cruise";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		
		formparams.add(new BasicNameValuePair("camera_id", camera_id));//设备id
		formparams.add(new BasicNameValuePair("types", types));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
