/*
 * Sends a form POST to a check endpoint under /v1 on the API host. Its two arguments go out as two
 * form fields named after them, in that order, UTF-8 form-encoded. setPath runs first because it
 * needs the HttpPost that the base constructor created.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LenovoCheckRequest extends BasePostRequest {
	public LenovoCheckRequest(String lenovoid, String st) {
		setPath("/lenovo/check");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("lenovoid", lenovoid));
		nameValuePairs.add(new BasicNameValuePair("st", st));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
