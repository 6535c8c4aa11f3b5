/*
 * Builds a GET request for the address list with no query parameters, handing the path to the base
 * class through setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description:获取所有地址
 * 
 */
@SuppressWarnings("deprecation")
public class LVWXObtainConsigneesAddrRequest extends LVHttpGetRequest {

	public LVWXObtainConsigneesAddrRequest() {
		List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();

		final String uri = "/wxbuy/getAddress";
		String queryParams = URLEncodedUtils.format(qparams, "UTF-8");
		// With an empty pair list the formatted query is "", so the URI becomes
		// "/wxbuy/getAddress?" with a bare trailing question mark.
		this.setURI(uri + "?" + queryParams);
	}

}
