/*
 * Builds a GET to /devices/speech/audio_url on the SiriusServer address. Its only query parameter
 * is the audio name, and the server is asked for the URL of that audio. isGetMethod returns true,
 * so the sender uses httpGet.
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
 *获取相应语音格式的数据的URL
 */
public class GetVoiceAuditionUrlRequest extends LVHttpRequest {
	public GetVoiceAuditionUrlRequest(String audio_name)
	{
	    try {						
			List<NameValuePair> qParams = new ArrayList<NameValuePair>();
			// The name is percent-encoded as UTF-8. For example, "a b" becomes audio_name=a+b.
			qParams.add(new BasicNameValuePair("audio_name", audio_name));
			
			String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 
			
		 	String req = "/devices/speech/audio_url";
			httpGet = new HttpGet();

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
