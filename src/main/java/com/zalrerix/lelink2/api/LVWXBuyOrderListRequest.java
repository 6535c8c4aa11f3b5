/*
 * Builds a GET for the order list. The parameter list stays empty, so nothing follows the question
 * mark in the path given to setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LVWXBuyOrderListRequest extends LVHttpGetRequest
{
	public LVWXBuyOrderListRequest()
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		String qs = URLEncodedUtils.format(qParams, "UTF-8");

		String uri = "/wxbuy/orderlist";
		setURI(uri + "?" + qs);
	}
}
