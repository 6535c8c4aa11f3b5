/*
 * Builds a GET for /wxbuy/category with one fixed query parameter, giving the path
 * "/wxbuy/category?types=3".
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CategoryListRequest extends BaseGetRequest {
	public CategoryListRequest() {		
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		// The value is hard-coded; callers cannot choose it.
		query_params.add(new BasicNameValuePair("types", "3"));
		String params = URLEncodedUtils.format(query_params, "UTF-8");

		setPath("/wxbuy/category" + "?" + params);
	}
}
