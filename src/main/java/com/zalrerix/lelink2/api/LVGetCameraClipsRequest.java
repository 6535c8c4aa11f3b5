/*
 * Builds a GET to /camera/clips that filters clips by camera, event and time window, and pages the
 * results.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetCameraClipsRequest extends LVHttpGetRequest{
	public LVGetCameraClipsRequest(String camera_id, String event_id,
			String start_time, String end_time, int limit, int offset){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
    	
    	if(camera_id != null){
    		qParams.add(new BasicNameValuePair("camera_id", camera_id));
    	}
    	if(event_id != null){
    		qParams.add(new BasicNameValuePair("event_id", event_id));
    	}
    	// The time window is sent only when both ends are given; a single non-null bound is
    	// dropped.
    	if(start_time != null && end_time != null)
    	{
    		qParams.add(new BasicNameValuePair("start_time", start_time));
    		qParams.add(new BasicNameValuePair("end_time", end_time));
    	}
    	// A -1 in either value turns paging off. Limit 20 with offset -1 sends neither value,
    	// while limit 20 with offset 0 sends limit=20&offset=0.
    	if(limit != -1 && offset != -1)
    	{
    		qParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
    		qParams.add(new BasicNameValuePair("offset", String.valueOf(offset)));
    	}
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/camera/clips";
		setURI(uri + "?" + qs);
	}

}
