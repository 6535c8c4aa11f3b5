/*
 * Builds a POST to /camera/add with the serial number and MAC address as UTF-8 form fields,
 * attached to the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVAddTestCameraRequest extends LVHttpPostRequest {
	public LVAddTestCameraRequest(String sn,String mac) {
		String url = "/camera/add";
		this.setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Both fields are always added, even when a value is null. The body then reads like
		// sn=S1&mac=M1.
		formparams.add(new BasicNameValuePair("sn", sn));
		formparams.add(new BasicNameValuePair("mac", mac));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
