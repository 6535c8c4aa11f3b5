/*
 * Builds a GET for a category list with one fixed query pair, so the path handed to setURI is
 * always /wxbuy/category?types=3.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVShoppingListRequest extends LVHttpGetRequest
{
	public LVShoppingListRequest()
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("types", "3"));
		String qs = URLEncodedUtils.format(qParams, "UTF-8");

		String uri = "/wxbuy/category";
		setURI(uri + "?" + qs);
	}
}
