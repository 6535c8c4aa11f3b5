/*
 * Builds a POST request that deletes events, sending the id string as a UTF-8 form field.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class EventDeleteRequest extends BasePostRequest {
	public EventDeleteRequest(String eventId) {
		setPath("/event/delete");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The argument is sent as-is under "event_ids". Any joining of several ids is the caller's
		// job, because nothing here splits or joins them.
		nameValuePairs.add(new BasicNameValuePair("event_ids", eventId));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
