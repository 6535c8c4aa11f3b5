/*
 * Builds POST requests to /wxbuy/createPay that send an order number and an address id, optionally
 * followed by invoice fields. Each of the four constructors sets the path, appends form fields in
 * a fixed order and encodes them as UTF-8 into the inherited postRequest. They differ only in
 * which invoice fields follow order_no and address_id.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CreateWxbuyPay extends BasePostRequest{

	/**
	 * Minimal form: the body holds order_no and address_id only. For example, "A1" and "5" encode
	 * as order_no=A1&address_id=5.
	 */
	public CreateWxbuyPay(String order_no,String address_id){
		this.setPath("/wxbuy/createPay");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		params.add(new BasicNameValuePair("address_id", address_id));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Adds invoice_type and invoice_title after the two base fields.
	 */
	public CreateWxbuyPay(String order_no,String address_id,String invoice_type,String invoice_title){
		this.setPath("/wxbuy/createPay");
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
	 * The four-field form plus invoice_no, which comes last here.
	 */
	public CreateWxbuyPay(String order_no,String address_id,String invoice_type,String invoice_title,String invoice_no){
		this.setPath("/wxbuy/createPay");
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
	 * Full invoice form. invoice_no sits between invoice_tel and invoice_bank, so the body order
	 * differs from the five-argument constructor. A null argument is still appended as a pair.
	 */
	public CreateWxbuyPay(String order_no,String address_id,String invoice_type,String invoice_title,String invoice_corpaddress,String invoice_tel,String invoice_no,String invoice_bank,String invoice_bankaccount){
		this.setPath("/wxbuy/createPay");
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
			// On an encoding failure, only a stack trace is printed and no entity is set. The
			// object is still constructed.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
