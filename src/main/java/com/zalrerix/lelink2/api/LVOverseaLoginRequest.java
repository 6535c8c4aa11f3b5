/*
 * Builds a form POST to the oversea login path. Both constructors send the same credential and
 * device fields; the longer one also adds a captcha and token pair.
 */
package com.zalrerix.lelink2.api;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVOverseaLoginRequest extends LVHttpPostRequest {
	/**
	 * The parameters are sent in this order: username, code, password, client version, then the
	 * device fields.
	 */
	public LVOverseaLoginRequest(String username, String code,
			String password, String uuid) {
		String url = "/user/oversea/login";

		setURI(url);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("username", username));
		formparams.add(new BasicNameValuePair("code", code));
		formparams.add(new BasicNameValuePair("password", password));
		// The key "android" carries the app's client version constant, not the OS version; the OS
		// version goes under device_version.
		formparams.add(new BasicNameValuePair("android",
				LVAPIConstant.ClientVersion));
		String device_uuid = uuid;
		// The device name, model and OS release come from the platform's static Build fields, so
		// every login from the same phone reports the same values.
		String device_name = android.os.Build.MANUFACTURER;
		// device_type is the fixed string "2" in both constructors.
		String device_type = "2";
		String device_model = android.os.Build.MODEL;
		String device_version = android.os.Build.VERSION.RELEASE;

		formparams
				.add(new BasicNameValuePair("device_uuid", device_uuid));
		formparams.add(new BasicNameValuePair("device_name", device_name));
		formparams.add(new BasicNameValuePair("device_type", device_type));
		formparams.add(new BasicNameValuePair("device_model", device_model));
		formparams.add(new BasicNameValuePair("device_version",
				device_version));
		try {
			// The UTF-8 form entity becomes the POST body; UTF-8 is always available, so the catch
			// is not expected to run.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					"UTF-8");

			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// writing error to Log
			e.printStackTrace();
		}
	}
	
	/**
	 * Same body as the first constructor, with captcha and token inserted after the client version
	 * when a captcha is supplied.
	 */
	public LVOverseaLoginRequest(String username, String code,
			String password, String captcha, String token, String uuid) {
		String url = "/user/oversea/login";

		setURI(url);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("username", username));
		formparams.add(new BasicNameValuePair("code", code));
		formparams.add(new BasicNameValuePair("password", password));
		formparams.add(new BasicNameValuePair("android",
				LVAPIConstant.ClientVersion));
		// captcha and token are added together, keyed only on captcha, so a null captcha drops
		// both even if token is set.
		if (captcha != null) {
			formparams.add(new BasicNameValuePair("captcha", captcha));
			formparams.add(new BasicNameValuePair("token", token));
		}

		new Build();
		String device_uuid = uuid;
		String device_name = android.os.Build.MANUFACTURER;
		String device_type = "2";
		String device_model = android.os.Build.MODEL;
		String device_version = android.os.Build.VERSION.RELEASE;

		formparams
				.add(new BasicNameValuePair("device_uuid", device_uuid));
		formparams.add(new BasicNameValuePair("device_name", device_name));
		formparams.add(new BasicNameValuePair("device_type", device_type));
		formparams.add(new BasicNameValuePair("device_model", device_model));
		formparams.add(new BasicNameValuePair("device_version",
				device_version));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					"UTF-8");

			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// writing error to Log
			e.printStackTrace();
		}
	}	
}
