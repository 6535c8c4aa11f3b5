/*
 * Builds a GET to /wxbuy/new_select whose query holds one category_id.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class WxbuyCategorySelect extends BaseGetRequest {

	public WxbuyCategorySelect(String wxbuyCategory) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("category_id", wxbuyCategory));
		// The single pair is encoded into the query. For example, "3" gives
		// /wxbuy/new_select?category_id=3.
		String paramStr = URLEncodedUtils.format(params, HTTP.UTF_8);
		this.setPath("/wxbuy/new_select" + "?" + paramStr);
	}
}
