/*
 * Builds a POST to the /devices/media/policy endpoint on ApiConfig.shadowHost, with the current
 * token in the Authorization header and the target device in a device-id header. Video settings
 * passed as null are left out of the form body, while device_id and a running sequence number are
 * always sent. The sequence counter is static, so every instance shares it.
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
import org.apache.http.protocol.HTTP;

public class MediaPolicyRequest extends BasePostRequest {
	/**
	 * Starts at 0 and rises by one per constructed request; it is public, so other code can read
	 * or reset it.
	 */
	public static int sequence = 0;
	
	public MediaPolicyRequest(String deviceId, String bitRate, String xResolution, String yResolution, String frameRate,
			String auto_bit_rate_adjust, String auto_frame_rate_adjust, String profile) {
				
		// Port 443 is written out even though it is the HTTPS default.
		String path = "https://" + ApiConfig.shadowHost + ":443" + "/devices/media/policy";

	
	
	    	try {
	    		uri = new URI(path );
	    	} catch (URISyntaxException e) {
	    		e.printStackTrace();
	    	}
	    	postRequest.setURI(uri); 
	    	postRequest.setHeader("Authorization", ApiClient.getToken());
	    	postRequest.setHeader("x-lenovows-device-id", deviceId);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", deviceId));
		// Only null skips a field; an empty string is still sent, e.g. frameRate "" gives
		// "frame_rate=".
		if (xResolution != null)
			params.add(new BasicNameValuePair("x_resolution", xResolution));
		if (yResolution != null)
			params.add(new BasicNameValuePair("y_resolution", yResolution));
		if (bitRate != null)
			params.add(new BasicNameValuePair("bit_rate", bitRate));
		if (frameRate != null)
			params.add(new BasicNameValuePair("frame_rate", frameRate));
		if (auto_bit_rate_adjust != null)
			params.add(new BasicNameValuePair("auto_bit_rate_adjust", auto_bit_rate_adjust));
		if (auto_frame_rate_adjust != null)
			params.add(new BasicNameValuePair("auto_frame_rate_adjust", auto_frame_rate_adjust));
		if (profile != null)
			params.add(new BasicNameValuePair("profile", profile));
		// Post-increment sends the current value and then raises it: the first request sends
		// reserved=0, the second reserved=1.
		params.add(new BasicNameValuePair("reserved", String.valueOf(sequence++)));
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
}
}
