/*
 * Builds a POST to /suggest/submit holding feedback content, a flag, a phone field and a type as a
 * UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackSubmitRequest  extends BasePostRequest{
	public FeedbackSubmitRequest(String content,String feature_flag,String tel,String type){
		setPath("/suggest/submit");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("content", content));
		// Two arguments are renamed in the body: feature_flag goes out as "flag" and type as
		// "types".
		params.add(new BasicNameValuePair("flag", feature_flag));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("types", type));
		
		try{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
			postRequest.setEntity(entity);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
}
