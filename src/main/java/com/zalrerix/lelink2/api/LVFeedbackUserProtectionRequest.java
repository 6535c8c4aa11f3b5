/*
 * Builds a form-encoded POST to /user/set_pro for a user and a device. The two constructors differ
 * only in whether a status field is sent. Both post device_name, device_uuid and user_id in a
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

public class LVFeedbackUserProtectionRequest extends LVHttpPostRequest{
	/**
	 * This constructor posts status first, then device_name, device_uuid and user_id, in that
	 * order in the body.
	 */
	public LVFeedbackUserProtectionRequest(String status, String device_name, String device_uuid, String user_id){
		String url = "/user/set_pro";
		setURI(url);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("status", status));
		formparams.add(new BasicNameValuePair("device_name", device_name));
		formparams.add(new BasicNameValuePair("device_uuid", device_uuid));
		formparams.add(new BasicNameValuePair("user_id", user_id));
		UrlEncodedFormEntity entity;
		try
		{
			// If encoding fails, the stack trace is printed and the POST keeps no entity.
			entity = new UrlEncodedFormEntity(formparams,HTTP.UTF_8);
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same request without the status field, so the body has only three fields.
	 */
	public LVFeedbackUserProtectionRequest(String device_name, String device_uuid, String user_id){
		String url = "/user/set_pro";
		setURI(url);
		
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("device_name", device_name));
		formparams.add(new BasicNameValuePair("device_uuid", device_uuid));
		formparams.add(new BasicNameValuePair("user_id", user_id));
		UrlEncodedFormEntity entity;
		try
		{
			entity = new UrlEncodedFormEntity(formparams,HTTP.UTF_8);
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
