/*
 * Builds a POST to /wxbuy/bindAddress whose UTF-8 form body holds types, order_no and address_id,
 * in that order.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class BindAddress extends BasePostRequest{

	public BindAddress(String types,String order_no,String address_id){
		this.setPath("/wxbuy/bindAddress");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("types", types));
		params.add(new BasicNameValuePair("order_no", order_no));
		params.add(new BasicNameValuePair("address_id", address_id));	
		try {
			// On an encoding failure, a stack trace is printed and the request gets no body. The
			// constructor does not throw.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
