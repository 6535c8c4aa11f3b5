/*
 * Builds a GET to /devices/ptz/ptz_command on the SiriusServer address. It carries the command,
 * speed and value as UTF-8 query parameters. The camera id goes in a device-id header rather than
 * in the query. isGetMethod returns true, so the sender uses httpGet.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 *  方位识别返回语音消息
 */
public class DirectionRecognitionRequest extends LVHttpRequest {
	public DirectionRecognitionRequest(String c_id, String Ptzcmd, String Speed, String Value)
	{
	    try {						
			List<NameValuePair> qParams = new ArrayList<NameValuePair>();
			// The parameters keep the order they are added in. For example, ("a","5","1") gives
			// ptzcmd=a&speed=5&value=1.
			qParams.add(new BasicNameValuePair("ptzcmd", Ptzcmd));
			qParams.add(new BasicNameValuePair("speed", Speed));
			qParams.add(new BasicNameValuePair("value", Value));
			
			String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 
			
		 	String req = "/devices/ptz/ptz_command";
			httpGet = new HttpGet();

			String requestURLStr = httpScheme + LVAPIConstant.SiriusServer_Address + req + "?" + qs;					
			requestURI = new URI(requestURLStr);			
			httpGet.setURI(requestURI);
			
			//Authorization，access_token，由Authorization标签传入。
			httpGet.setHeader("x-lenovows-device-id", c_id);

		} catch (URISyntaxException e) {
		}
	}
	
	@Override
	public boolean isGetMethod() {
		return true;
	}
}
