/*
 * Builds a GET to /clips/getClipsDateList that lists the dates with clips. camera_id is the only
 * optional query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVCloudClipsDaysRequest extends LVHttpGetRequest {

	public LVCloudClipsDaysRequest(String camera_id) {
		
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// With a null camera_id the query string is empty, so the path ends in a bare "?".
		if(camera_id != null)
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 		
		
		String uri = "/clips/getClipsDateList";
		this.setURI(uri + "?" + qs);			
	}

}
