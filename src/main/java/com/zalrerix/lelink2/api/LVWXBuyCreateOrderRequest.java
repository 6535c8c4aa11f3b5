/*
 * Builds a form-encoded POST that creates an order from a goods id, a quantity and a pay type. All
 * three are sent as strings under their own names.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXBuyCreateOrderRequest extends LVHttpPostRequest
{
	public LVWXBuyCreateOrderRequest(String goods_id, String goods_num, String pay_type)
	{
		String url = "/wxbuy/createOrder";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// goods_num is a string, so the caller formats the count itself, for example as "2".
		formparams.add(new BasicNameValuePair("goods_id", goods_id));
		formparams.add(new BasicNameValuePair("goods_num", goods_num));
		formparams.add(new BasicNameValuePair("pay_type", pay_type));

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
