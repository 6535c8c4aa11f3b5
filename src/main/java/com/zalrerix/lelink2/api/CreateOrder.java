/*
 * Builds a POST to /wxbuy/createOrder whose UTF-8 form body holds goods_id, goods_num and
 * pay_type.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CreateOrder extends BasePostRequest{

	public CreateOrder(String goods_id,String goods_num,String pay_type){
		this.setPath("/wxbuy/createOrder");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The body follows the order of these add calls. For example, goods_id "7", goods_num "2"
		// and pay_type "1" encode as goods_id=7&goods_num=2&pay_type=1.
		params.add(new BasicNameValuePair("goods_id", goods_id));
		params.add(new BasicNameValuePair("goods_num", goods_num));
		params.add(new BasicNameValuePair("pay_type", pay_type));	
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
