/*
 * Builds a form-encoded POST that creates a payment for an existing order number at a relative
 * path, with address and invoice fields.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXBuyCreatePayRequest extends LVHttpPostRequest
{
	public LVWXBuyCreatePayRequest(String order_no, String addr_id, String invoice_type, String invoice_title)
	{
		String url = "/wxbuy/createPay";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("order_no", order_no));
		// addr_id is sent under the key address_id. order_no, invoice_type and invoice_title keep
		// their own names and pass through unchecked.
		formparams.add(new BasicNameValuePair("address_id", addr_id));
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
