/*
 * Builds a server-relative GET for one day's local-storage clip list, sending camera_id and date
 * as UTF-8 query parameters.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVLocalClipsDaysByDayFromCloudRequest extends LVHttpGetRequest{
	public LVLocalClipsDaysByDayFromCloudRequest(String camera_id, String strSearchDay){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        // A null camera_id is left out, so the query then holds only the date pair, for example
        // date=d.
        if (camera_id != null){
        	qParams.add(new BasicNameValuePair("camera_id", camera_id));
        }
		qParams.add(new BasicNameValuePair("date", strSearchDay));
		
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/localstorage/getOneDayList";
		setURI(uri+"?"+qs);
	}
}
