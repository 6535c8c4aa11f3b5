/*
 * Builds a GET to /alarm/list for a user's alarms over a date range, optionally limited to one
 * camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetAlarmsRequest extends LVHttpGetRequest{
	public LVGetAlarmsRequest(String user_id, String start_date, String end_date, String camera_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// Everything depends on user_id: if it is null, no parameter is sent at all, even when
		// dates or a camera were given.
		if(user_id != null){
			qParams.add(new BasicNameValuePair("user_id", user_id));
			qParams.add(new BasicNameValuePair("start_date", start_date));
			qParams.add(new BasicNameValuePair("end_date", end_date));
			// A null camera_id is sent as camera_id= with an empty value rather than left out.
			if(camera_id != null)
				qParams.add(new BasicNameValuePair("camera_id", camera_id));
			else
				qParams.add(new BasicNameValuePair("camera_id", ""));
		}
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/alarm/list";
		setURI(uri + "?" + qs);
	}
}
