/*
 * Builds a form-encoded POST to /wxbuy/appleonline whose body carries the caller's version and
 * type strings, set on the inherited postRequest.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AppleOnlineOrderRequest  extends BasePostRequest{
	public AppleOnlineOrderRequest(String version,String type){
		setPath("/wxbuy/appleonline");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("type", type));

		
		try{
			// UTF-8 is a charset every Java runtime must support, so this catch should never run;
			// if it did, the request would carry no body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
			postRequest.setEntity(entity);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
}
