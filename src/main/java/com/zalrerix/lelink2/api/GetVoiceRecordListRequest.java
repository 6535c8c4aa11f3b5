/*
 * Builds a GET to /bivoice/get_time_play for one camera and one page of results. camera_id, offset
 * and limit are joined into a UTF-8 query string, which is appended to the path passed to setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GetVoiceRecordListRequest extends LVHttpGetRequest {

	public GetVoiceRecordListRequest(String camera_id, String offset, String limit) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
 		qParams.add(new BasicNameValuePair("camera_id", camera_id));
		// The query carries the caller's paging values.
		qParams.add(new BasicNameValuePair("offset", offset));		//开始的下标
		// The values are sent as the caller gives them. For example, offset "20" with limit "10"
		// gives ...&offset=20&limit=10.
		qParams.add(new BasicNameValuePair("limit", limit));		//每次调用的数据条数
		
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 	
		
		String uri = "/bivoice/get_time_play";
		this.setURI(uri + "?" + qs);			
	}

}
