/*
 * Builds a POST to /wxbuy/deleteOrder with one form field, order_no.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DeleteOrder extends BasePostRequest{

	public DeleteOrder(String order_no){
		this.setPath("/wxbuy/deleteOrder");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_no", order_no));
		try {
			// On an encoding failure, only a stack trace is printed and no entity is set. The
			// constructor still completes.
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
