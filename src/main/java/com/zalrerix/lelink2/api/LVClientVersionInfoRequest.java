/*
 * Builds a GET to /mobile/android/manifest, with the user id as its single UTF-8 query parameter
 * appended to the path passed to setURI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVClientVersionInfoRequest extends LVHttpGetRequest {

	public LVClientVersionInfoRequest(String user_id) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("user_id", user_id));

		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 
		
		String uri = "/mobile/android/manifest";
		// For user "u1" the result is /mobile/android/manifest?user_id=u1.
		this.setURI(uri + "?" + qs);			
	}

}
