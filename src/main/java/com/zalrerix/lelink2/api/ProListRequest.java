/*
 * Builds a GET for /user/pro_list, filtered by a status query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ProListRequest extends BaseGetRequest {
	
	public ProListRequest(String user_status){
		
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		query_params.add(new BasicNameValuePair("status", user_status));
		// The status value is form-encoded into the path, e.g. "1" gives
		// "/user/pro_list?status=1".
		String params = URLEncodedUtils.format(query_params, "UTF-8");

		setPath("/user/pro_list" + "?" + params);
	}

}
