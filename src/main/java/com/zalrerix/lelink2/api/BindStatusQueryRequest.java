/*
 * Builds a GET whose path is /bind/query_status with exp_num appended as a URL-encoded query
 * parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BindStatusQueryRequest extends BaseGetRequest {
	public BindStatusQueryRequest(String exp_num) {		
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		query_params.add(new BasicNameValuePair("exp_num", exp_num));		
		// Form encoding escapes unsafe characters, e.g. a space becomes "+", so exp_num cannot
		// break the query string.
		String params = URLEncodedUtils.format(query_params, "UTF-8");

		setPath("/bind/query_status" + "?" + params);
	}
}
