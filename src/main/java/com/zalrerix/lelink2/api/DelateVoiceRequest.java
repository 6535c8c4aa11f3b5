/*
 * Builds a GET to /devices/speech/submit_task on the SiriusServer address that deletes one voice.
 * The token, operator=delete and the voice id all travel in the query string, not in a body.
 * isGetMethod returns true, so the sender reads httpGet.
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

public class DelateVoiceRequest extends LVHttpRequest {
	public DelateVoiceRequest(String voice_id )
	{
	    try {
			List<NameValuePair> qParams = new ArrayList<NameValuePair>();
			// The token is read when the request object is built, not when it is sent.
			qParams.add(new BasicNameValuePair("token", LVAPI.getToken()));
			qParams.add(new BasicNameValuePair("operator", "delete"));
			qParams.add(new BasicNameValuePair("voice_id", voice_id));
			
			 String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 		
			
		 	String req = "/devices/speech/submit_task";
			httpGet = new HttpGet();
			// The query string is already percent-encoded by URLEncodedUtils, so the joined string
			// is a valid URI even when voice_id holds spaces or non-ASCII characters.
			String requestURLStr = httpScheme + LVAPIConstant.SiriusServer_Address + req + "?" + qs;
			requestURI = new URI(requestURLStr);			
			httpGet.setURI(requestURI);
		} catch (URISyntaxException e) {
		}
	}
	
	@Override
	public boolean isGetMethod() {
		return true;
	}
}
