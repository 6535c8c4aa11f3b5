/*
 * Builds a server-relative GET for the list of dates that have local-storage recordings,
 * optionally filtered by camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVLocalClipsDaysFromCloudRequest extends LVHttpGetRequest{
	public LVLocalClipsDaysFromCloudRequest(String camera_id){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        if (camera_id != null){
        	qParams.add(new BasicNameValuePair("camera_id", camera_id));
        }
		
	    // With a null camera_id the list is empty, so qs is "" and the URI becomes the path
	    // followed by a bare "?".
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/localstorage/getRecordedDateList";
		setURI(uri+"?"+qs);
	}
}
