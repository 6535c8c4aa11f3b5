/*
 * Builds a GET for /wxbuy/orderlist with no query parameters.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class OrderList extends BaseGetRequest{

	public OrderList() {
		String path="/wxbuy/orderlist";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The list is empty, so the formatted string is empty and the path ends in a bare '?', as
		// in /wxbuy/orderlist?.
		String paramStr = URLEncodedUtils.format(params, HTTP.UTF_8);
		this.setPath(path + "?" + paramStr);
	}
	
}
