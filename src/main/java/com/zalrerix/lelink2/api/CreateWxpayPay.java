/*
 * Builds POST requests to /wxpay/createPay around an order number, optionally with an address and
 * invoice fields. Each of the four constructors sets the same path, appends its fields in a fixed
 * order and encodes them as UTF-8 into the inherited postRequest. They differ only in how many
 * fields follow order_no.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CreateWxpayPay extends BasePostRequest{

	/**
	 * Smallest form: the body is only order_no. For example, "A1" encodes as order_no=A1.
	 */
	public CreateWxpayPay(String order_no){
		this.setPath("/wxpay/createPay");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Adds address_id, invoice_type and invoice_title after order_no.
	 */
	public CreateWxpayPay(String order_no,String address_id,String invoice_type,String invoice_title){
		this.setPath("/wxpay/createPay");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		params.add(new BasicNameValuePair("address_id", address_id));
		params.add(new BasicNameValuePair("invoice_type", invoice_type));
		params.add(new BasicNameValuePair("invoice_title", invoice_title));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four-field form plus invoice_no, appended as the last field.
	 */
	public CreateWxpayPay(String order_no,String address_id,String invoice_type,String invoice_title,String invoice_no){
		this.setPath("/wxpay/createPay");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		params.add(new BasicNameValuePair("address_id", address_id));
		params.add(new BasicNameValuePair("invoice_type", invoice_type));
		params.add(new BasicNameValuePair("invoice_title", invoice_title));
		params.add(new BasicNameValuePair("invoice_no", invoice_no));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full invoice form. invoice_no falls between invoice_tel and invoice_bank, so its position
	 * differs from the five-argument constructor. A null argument is still added as a pair.
	 */
	public CreateWxpayPay(String order_no,String address_id,String invoice_type,String invoice_title,String invoice_corpaddress,String invoice_tel,String invoice_no,String invoice_bank,String invoice_bankaccount){
		this.setPath("/wxpay/createPay");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		params.add(new BasicNameValuePair("address_id", address_id));
		params.add(new BasicNameValuePair("invoice_type", invoice_type));
		params.add(new BasicNameValuePair("invoice_title", invoice_title));
		params.add(new BasicNameValuePair("invoice_corpaddress", invoice_corpaddress));
		params.add(new BasicNameValuePair("invoice_tel", invoice_tel));
		params.add(new BasicNameValuePair("invoice_no", invoice_no));
		params.add(new BasicNameValuePair("invoice_bank", invoice_bank));
		params.add(new BasicNameValuePair("invoice_bankaccount", invoice_bankaccount));
		try {
			// If encoding fails, only a stack trace is printed and the request keeps no entity.
			// Nothing is thrown to the caller.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
