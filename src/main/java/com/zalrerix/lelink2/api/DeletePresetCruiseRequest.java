/*
 * Builds a form-encoded POST to /device/del/preset_cruise. The body carries a list of ids, the
 * camera id and a types value; the path is set before the body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class DeletePresetCruiseRequest extends BasePostRequest {
	/**
	 * Static and mutable, so one value is shared across the process; it starts at 0.
	 */
	public static int requestCode = 0;

	public DeletePresetCruiseRequest(List<String>id,String camera_id,String types) {
		
		setPath("/device/del/preset_cruise");
		
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each id becomes its own "id[]" pair, so ids a and b encode as "id%5B%5D=a&id%5B%5D=b".
		// An empty list sends only camera_id and types.
		for (String string : id) {
			pairs.add(new BasicNameValuePair("id[]", string));
		}
		pairs.add(new BasicNameValuePair("camera_id", camera_id));
		pairs.add(new BasicNameValuePair("types", types));
		UrlEncodedFormEntity entity;
		// If the entity cannot be built, the exception is only printed and postRequest keeps no
		// body from this constructor.
		try {
			entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
