/*
 * Builds a GET for the items in one category, sending c_id as category_id. A c_id of 5 gives
 * /wxbuy/new_select?category_id=5.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVWXBuySelectRequest extends LVHttpGetRequest
{
	public LVWXBuySelectRequest(String c_id)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("category_id", c_id));
		String qs = URLEncodedUtils.format(qParams, "UTF-8");

		String uri = "/wxbuy/new_select";
		setURI(uri + "?" + qs);
	}
}
