/*
 * Builds a POST with a JSON body that sends a Wi-Fi name, a password and an auth type straight to
 * a camera at the given host and port over plain HTTP. It does not use a relative server path like
 * the other requests.
 */
package com.zalrerix.lelink2.api;

import com.zalrerix.lelink2.util.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置无线摄像机的Wifi
 */
public class LVSetCameraWifiRequest extends LVHttpPostRequest
{

	public LVSetCameraWifiRequest(String host, int port, String ssid, String password, int auth_type)
	{

		String url = "http://" + host + ":" + port + "/wifi/access_points";
		try
		{
			requestURI = new URI(url);
		}
		catch (URISyntaxException e1)
		{
			e1.printStackTrace();
		}
		httpPost.setURI(requestURI);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("ssid", ssid));
		formparams.add(new BasicNameValuePair("password", password));

		try
		{
			// JSONObject.quote wraps and escapes ssid and password, so an ssid of a"b becomes
			// "a\"b". auth_type is written as a bare number without quotes.
			String js = "{\"ssid\":" + JSONObject.quote(ssid) + ",\"auth_type\":" + auth_type + ",\"password\":"
					+ JSONObject.quote(password) + "}";
			// Only the ssid is written to the log here.
			LogUtil.info("Lelink2", "set camera request with ssid : " + ssid);
			StringEntity e = new StringEntity(js, "UTF-8");
			httpPost.setEntity(e);
		}
		catch (UnsupportedCharsetException e)
		{
			e.printStackTrace();
		}
	}
}
