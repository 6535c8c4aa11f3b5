/*
 * Builds a POST to the address deletion path whose form body carries a single ids field, UTF-8
 * form-encoded and set on the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXObtainDeleteAddrRequest extends LVHttpPostRequest {

	public LVWXObtainDeleteAddrRequest(String ids) {
		final String uri = "/wxbuy/delAddress";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// The ids string is sent exactly as given, so a value such as "3,7" is encoded in the body
		// as ids=3%2C7.
		formparams.add(new BasicNameValuePair("ids", ids));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
