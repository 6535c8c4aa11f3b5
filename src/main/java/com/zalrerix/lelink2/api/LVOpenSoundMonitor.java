/*
 * Builds its own GET request to the configured server that opens sound monitoring for a device.
 * The session token goes in the query string and the device id in a request header.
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

public class LVOpenSoundMonitor extends LVHttpRequest {
	public LVOpenSoundMonitor(String deviceid) {
		try {
			  // 设置参数
	        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		        
			// The token is read once, here, so the URI keeps whichever token was current when the
			// object was built.
			qParams.add(new BasicNameValuePair("token", LVAPI.getToken()));
			String qs = URLEncodedUtils.format(qParams, "UTF-8");
			String uri = "/devices/open_sound_monitor";
			httpGet = new HttpGet();

			Log.d("abcdeffff",String.format("%s", LVAPIConstant.SiriusServer_Address));
			// The address is absolute, made of the scheme plus the server address, because the URI
			// is set directly on the GET object rather than through setURI.
			String baseURI = httpScheme + LVAPIConstant.SiriusServer_Address; 
			requestURI = new URI(baseURI+uri+"?"+qs);
			httpGet.setURI(requestURI);

			// The device is named in a header rather than in the query.
			httpGet.setHeader("x-lenovows-device-id",deviceid);
			
		} catch (URISyntaxException e) {
		} 
	}

	@Override
	public boolean isGetMethod() {
		return true;
	}
}
