/*
 * Builds a POST to /wxpay/createOrder whose UTF-8 form body holds camera_id, epack_id, epack_num
 * and pay_type.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CreateWxpayOrder extends BasePostRequest{

	public CreateWxpayOrder(String epack_id,String epack_num,String camera_id,String pay_type){
		this.setPath("/wxpay/createOrder");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The body follows these add calls, not the constructor's parameter order. camera_id is
		// encoded first although it is the third argument.
		params.add(new BasicNameValuePair("camera_id", camera_id));
		params.add(new BasicNameValuePair("epack_id", epack_id));
		params.add(new BasicNameValuePair("epack_num", epack_num));
		params.add(new BasicNameValuePair("pay_type", pay_type));	
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
