/*
 * Builds a POST to /camera/bind. The camera name and MAC address are UTF-8 form fields, and each
 * one is included only when it is not null.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVBindCameraRequest extends LVHttpPostRequest {
	
	public LVBindCameraRequest(String name, String mac) {
		String url = "/camera/bind";
		this.setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// A null name or mac is left out instead of being sent empty. With both null, the form
		// body is empty.
		if(name != null)
			formparams.add(new BasicNameValuePair("camera_name", name));
		if(mac != null)
			formparams.add(new BasicNameValuePair("mac", mac));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
