/*
 * Builds the logout call as a POST to /user/logout under the API base, with an empty UTF-8 form as
 * its body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class LVLogoutRequest extends LVHttpPostRequest {

	public LVLogoutRequest() {
		this.setURI("/user/logout");
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
