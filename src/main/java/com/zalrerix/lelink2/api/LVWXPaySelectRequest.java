/*
 * Builds a parameterless GET to /wxpay/select, passing the path to the base class through setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVWXPaySelectRequest extends LVHttpGetRequest {

	public LVWXPaySelectRequest() {
		List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();

		final String uri = "/wxpay/select";
		String queryParams = URLEncodedUtils.format(qparams, "UTF-8");
		// The empty pair list formats to "", leaving the URI as "/wxpay/select?".
		this.setURI(uri + "?" + queryParams);
	}

}
