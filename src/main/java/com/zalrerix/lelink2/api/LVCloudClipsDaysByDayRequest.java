/*
 * Builds a GET to /clips/getClipsByDay that lists the clips of one day. The date is always sent,
 * and camera_id is sent only when it is not null. Both go into a UTF-8 query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVCloudClipsDaysByDayRequest extends LVHttpGetRequest {

	public LVCloudClipsDaysByDayRequest(String camera_id, String strSearchDay) {
		
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// With a null camera_id the query holds only the date, e.g. ?date=D.
		if(camera_id != null)
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		qParams.add(new BasicNameValuePair("date", strSearchDay));
		
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 		
		
		String uri = "/clips/getClipsByDay";
		this.setURI(uri + "?" + qs);			
	}

}
