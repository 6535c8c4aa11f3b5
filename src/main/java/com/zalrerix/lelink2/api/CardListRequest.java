/*
 * Builds a GET for /app/card/list with no query parameters.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CardListRequest extends BaseGetRequest {

	public CardListRequest() {
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		// An empty list formats to "", so the path ends in a bare "?".
		String params = URLEncodedUtils.format(query_params, "UTF-8");

		setPath("/app/card/list" + "?" + params);
	}
	
}
