/*
 * Builds a GET to a fixed HTTPS URL on ApiConfig.serverHost, with the current token and a switch
 * key in the query and the device id in a header. Unlike the BaseGetRequest subclasses, it extends
 * BaseRequest, creates its own HttpGet and reports itself as a GET through isGet.
 */
package com.zalrerix.lelink2.api;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DeviceSwitchWirelessRequest extends BaseRequest {
	public DeviceSwitchWirelessRequest(String deviceId, String switchKey){
		try {		
			List<NameValuePair> query_params = new ArrayList<NameValuePair>();
			// The token is read once at construction, so a request built before a token change
			// carries the old one.
			query_params.add(new BasicNameValuePair("token", ApiClient.getToken()));
			query_params.add(new BasicNameValuePair("switch_key", switchKey));
	
		
			String params = URLEncodedUtils.format(query_params, "UTF-8");
			getRequest = new HttpGet();
			String path = "https://" + ApiConfig.serverHost + "/devices/mobile/get_switch_wireless?" + params;
		
			uri = new URI(path);
			getRequest.setURI(uri);
			getRequest.setHeader("x-lenovows-device-id", deviceId);
			// Logs the device id and switch key at debug level under the tag SWNET.
			Log.d("SWNET","input:Deviceid="+deviceId + " switch-key="+switchKey);

		} catch (URISyntaxException e) {
			
		}
	}

	/**
	 * Returns true so this request is treated as a GET.
	 */
	@Override
	public boolean isGet() {
		return true;
	}

}
