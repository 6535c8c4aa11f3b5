/*
 * Builds a POST to /wxbuy/delAddress with a single form field named ids.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DeleteAddress extends BasePostRequest{

	public DeleteAddress(String ids){
		this.setPath("/wxbuy/delAddress");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ids is sent as one form value, encoded as given. The constructor does not split it or
		// check it.
		params.add(new BasicNameValuePair("ids", ids));
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
