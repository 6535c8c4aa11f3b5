/*
 * Builds a POST to /shareops/accept that accepts a camera share. The camera id is the single UTF-8
 * form field, attached to the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVAcceptCameraShareRequest extends LVHttpPostRequest {

	public LVAcceptCameraShareRequest(String camera_id) {
		String url = "/shareops/accept";
		this.setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// A null id is written as the bare name camera_id with no "=" sign.
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
