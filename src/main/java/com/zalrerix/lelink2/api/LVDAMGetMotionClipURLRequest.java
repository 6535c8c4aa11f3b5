/*
 * Builds a POST to the event clip view endpoint on the ShadowServer address, with device id, bit
 * rate, registered IP and event id as UTF-8 form fields. Unlike the other POST requests here, it
 * sets the full URI and the Authorization and device-id headers directly on httpPost instead of
 * using setURI.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVDAMGetMotionClipURLRequest extends LVHttpPostRequest {

	//bit_rate	String	码率
	//ss_ip	String	向server注册的IP
	//event_id	String	事件ID
	public LVDAMGetMotionClipURLRequest(
			String device_id, String bit_rate, String ss_ip, String event_id
	) {
		//Authorization string	从server获取
		//x-lenovows-device-id	string	设备的ID
		try {
			// This is an absolute HTTPS URL on port 443, not a path relative to the default
			// server.
			String	url = "https://" + LVAPIConstant.ShadowServer_Address + ":443/event/clip/view";
			try {
				requestURI = new URI(url);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			httpPost.setURI(requestURI);
			// The token is read when the request is built, not when it is sent.
			httpPost.setHeader("Authorization", LVAPI.getToken());
			httpPost.setHeader("x-lenovows-device-id", device_id);
			
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// device_id is sent twice, once in the header above and once in this form field.
			formparams.add(new BasicNameValuePair("device_id", device_id));
			formparams.add(new BasicNameValuePair("bit_rate", bit_rate));
	        formparams.add(new BasicNameValuePair("ss_ip", ss_ip));
	        formparams.add(new BasicNameValuePair("event_id", event_id));
			
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
