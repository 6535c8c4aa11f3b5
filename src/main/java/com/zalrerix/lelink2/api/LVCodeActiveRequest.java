/*
 * Builds a GET to /device/card/service from query pairs that the caller has already assembled,
 * encoded as UTF-8.
 */
package com.zalrerix.lelink2.api;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LVCodeActiveRequest extends LVHttpGetRequest {

	public LVCodeActiveRequest(List<NameValuePair> qParams) {
		
		// The pairs are encoded in the caller's list order.
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 		
		
		String uri = "/device/card/service";
		this.setURI(uri + "?" + qs);			
	}

}
