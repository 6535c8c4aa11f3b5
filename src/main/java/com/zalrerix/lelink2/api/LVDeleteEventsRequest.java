/*
 * Builds a form-encoded POST to /event/delete that sends a single event_ids field in a UTF-8 body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteEventsRequest extends LVHttpPostRequest{
	public LVDeleteEventsRequest(String event_ids) {
		String url = "/event/delete";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Any set of ids has to arrive already combined in this one string; the request does no
		// joining or splitting.
		formparams.add(new BasicNameValuePair("event_ids", event_ids));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(formparams,HTTP.UTF_8);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
