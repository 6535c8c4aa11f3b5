/*
 * Builds a form-encoded POST to /shareops/kick that carries a camera_id and a members field in a
 * UTF-8 body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteCameraMemberRequest extends LVHttpPostRequest{
	public LVDeleteCameraMemberRequest(String camera_id, String mobile) {
		String url = "/shareops/kick";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		// The mobile argument is posted under the field name members, not mobile, so the server
		// reads it as the members value.
		formparams.add(new BasicNameValuePair("members", mobile));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(formparams,HTTP.UTF_8);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
