/*
 * Builds its own GET request to the configured server that reads a device's wireless switch state.
 * The token and switch key go in the query string and the device id in a header.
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

public class LVQuerySwnetStatusRequest extends LVHttpRequest {
	/**
	 * Used here only as a label in the log line; the query parameter itself is named switch_key,
	 * with an underscore.
	 */
	public static final String SWITCH_KEY = "switch-key";
	public LVQuerySwnetStatusRequest(String deviceid, String swkey) {
		try{ 
			  // 设置参数
	        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		        
			// The token is read when the object is built; swkey is added whether or not it is
			// null.
			qParams.add(new BasicNameValuePair("token", LVAPI.getToken()));
			qParams.add(new BasicNameValuePair("switch_key", swkey));
			String qs = URLEncodedUtils.format(qParams, "UTF-8");
			String uri = "/devices/mobile/get_switch_wireless";
			httpGet = new HttpGet();			
			
			// The absolute address is made of the scheme, the server address, the path and the
			// query string.
			String baseURI = httpScheme + LVAPIConstant.SiriusServer_Address; 
			requestURI = new URI(baseURI+uri+"?"+qs);

			httpGet.setURI(requestURI);

			// The device is named in a header rather than in the query.
			httpGet.setHeader("x-lenovows-device-id",deviceid);
			Log.d("SWNET","input:" + "Deviceid=" + deviceid + " " + SWITCH_KEY + "=" + swkey);
		 }catch(URISyntaxException e){
		 }
	}
	
	@Override
	public boolean isGetMethod(){
		 return true;
   }
}
