/*
 * Builds a POST to /wxpay/createPay whose form body holds only order_no, UTF-8 encoded and set on
 * the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description:确认扣费
 * 
 */
public class LVWXPayCreatePayRequest extends LVHttpPostRequest {

	public LVWXPayCreatePayRequest(String order_no) {
		final String uri = "/wxpay/createPay";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// The order number is not checked here, so an empty or unexpected string goes into the
		// body as given.
		formparams.add(new BasicNameValuePair("order_no", order_no));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
