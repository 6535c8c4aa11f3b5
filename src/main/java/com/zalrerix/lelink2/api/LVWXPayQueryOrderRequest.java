/*
 * Builds a POST to /wxpay/queryOrder that sends one form field, order_no, as a UTF-8 url-encoded
 * body on the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXPayQueryOrderRequest extends LVHttpPostRequest {


	public LVWXPayQueryOrderRequest(String order_no) {
		final String uri = "/wxpay/queryOrder";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("order_no", order_no));

		// Form encoding percent-escapes non-ASCII bytes and turns a space into "+", so "A 1" is
		// sent as order_no=A+1.
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
