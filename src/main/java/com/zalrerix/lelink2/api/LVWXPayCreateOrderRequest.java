/*
 * Builds a POST that creates a payment order, sending camera id, epack id, epack count and pay
 * type as four UTF-8 form fields on the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXPayCreateOrderRequest extends LVHttpPostRequest {

	public LVWXPayCreateOrderRequest(String epack_id, String epack_num, String camera_id,
			String pay_type) {
		final String uri = "/wxpay/createOrder";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// Body order follows these add calls, not the constructor's argument order: camera_id is
		// the third argument but comes first, giving
		// camera_id=…&epack_id=…&epack_num=…&pay_type=….
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		formparams.add(new BasicNameValuePair("epack_id", epack_id));
		formparams.add(new BasicNameValuePair("epack_num", epack_num));
		formparams.add(new BasicNameValuePair("pay_type", pay_type));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
