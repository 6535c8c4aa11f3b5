/*
 * Builds a GET to /camera/getCameraSetInfo for one user, passed as a user_id query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetCamerasAlarmSettingRequest extends LVHttpGetRequest{

	public LVGetCamerasAlarmSettingRequest(String user_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
    	
    	// If user_id is null the query is empty, and the request is sent with nothing after the ?.
    	if(user_id != null){
    		qParams.add(new BasicNameValuePair("user_id", user_id));}
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/camera/getCameraSetInfo";
		setURI(uri + "?" + qs);
	}

}
