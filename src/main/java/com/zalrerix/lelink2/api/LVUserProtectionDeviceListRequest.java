/*
 * Builds a GET whose single query pair carries status, encoded as UTF-8. A status of 1 yields the
 * path /user/pro_list?status=1 for setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVUserProtectionDeviceListRequest extends LVHttpGetRequest
{
	public LVUserProtectionDeviceListRequest(String status)
	{
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("status", status));
		String qs = URLEncodedUtils.format(qParams, "UTF-8");

		String uri = "/user/pro_list";
		setURI(uri + "?" + qs);
	}
}
