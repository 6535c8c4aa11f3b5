/*
 * Builds a POST to /wxpay/deleteOrder with order_no as the single form field, UTF-8 form-encoded
 * and attached to the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXPayCancelPayRequest extends LVHttpPostRequest {

	public LVWXPayCancelPayRequest(String order_no) {
		final String uri = "/wxpay/deleteOrder";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("order_no", order_no));


		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
