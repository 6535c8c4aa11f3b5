/*
 * Builds a form-encoded POST that submits an order for payment at a relative path. The address and
 * invoice fields are passed through as given.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXAlipaySubmitRequest extends LVHttpPostRequest
{
	public LVWXAlipaySubmitRequest(String order_no, String order_type, String address_id, String invoice_type,
			String invoice_title)
	{
		String url = "/alipay/submit";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Two arguments change names on the wire: order_no is sent as trade_no and order_type as
		// type. The other arguments keep their own names.
		formparams.add(new BasicNameValuePair("trade_no", order_no));
		formparams.add(new BasicNameValuePair("type", order_type));
		formparams.add(new BasicNameValuePair("address_id", address_id));
		formparams.add(new BasicNameValuePair("invoice_type", invoice_type));
		formparams.add(new BasicNameValuePair("invoice_title", invoice_title));
		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
