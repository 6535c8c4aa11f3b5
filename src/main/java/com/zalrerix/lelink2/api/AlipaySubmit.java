/*
 * Builds POST requests to /alipay/submit whose UTF-8 form body, set on the inherited postRequest,
 * holds an order and its invoice data. The three constructors share the first five fields and
 * differ only in how many invoice fields they append after them.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AlipaySubmit extends BasePostRequest {

	/**
	 * Field names differ from parameter names: order_no is sent as trade_no, epack_num as type,
	 * epack_id as address_id, camera_id as invoice_type and cycle as invoice_title. The two longer
	 * constructors keep the same mapping.
	 */
	public AlipaySubmit(String order_no, String epack_num, String epack_id,String camera_id,String cycle){
		this.setPath("/alipay/submit");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("trade_no", order_no));
		params.add(new BasicNameValuePair("type", epack_num));
		params.add(new BasicNameValuePair("address_id", epack_id));	
		params.add(new BasicNameValuePair("invoice_type", camera_id));	
		params.add(new BasicNameValuePair("invoice_title", cycle));	
		try {
			// If encoding fails, only a stack trace is printed and no entity is set. The
			// constructor still returns normally.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Same five fields as the shortest constructor, with invoice_no appended as the last field.
	 */
	public AlipaySubmit(String order_no, String epack_num, String epack_id,String camera_id,String cycle,String invoice_no){
		this.setPath("/alipay/submit");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("trade_no", order_no));
		params.add(new BasicNameValuePair("type", epack_num));
		params.add(new BasicNameValuePair("address_id", epack_id));	
		params.add(new BasicNameValuePair("invoice_type", camera_id));	
		params.add(new BasicNameValuePair("invoice_title", cycle));
		params.add(new BasicNameValuePair("invoice_no", invoice_no));	
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Appends the company invoice fields after the five base fields in the order corpaddress, tel,
	 * no, bank, bankaccount. The encoded body follows this order, so invoice_no comes later here
	 * than in the six-argument form.
	 */
	public AlipaySubmit(String order_no, String epack_num, String epack_id,String camera_id,String cycle,String invoice_corpaddress,String invoice_tel,String invoice_no,String invoice_bank,String invoice_bankaccount){
		this.setPath("/alipay/submit");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("trade_no", order_no));
		params.add(new BasicNameValuePair("type", epack_num));
		params.add(new BasicNameValuePair("address_id", epack_id));	
		params.add(new BasicNameValuePair("invoice_type", camera_id));	
		params.add(new BasicNameValuePair("invoice_title", cycle));
		params.add(new BasicNameValuePair("invoice_corpaddress", invoice_corpaddress));	
		params.add(new BasicNameValuePair("invoice_tel", invoice_tel));
		params.add(new BasicNameValuePair("invoice_no", invoice_no));
		params.add(new BasicNameValuePair("invoice_bank", invoice_bank));
		params.add(new BasicNameValuePair("invoice_bankaccount", invoice_bankaccount));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
}
