/*
 * Builds a POST request that reports an ad click, sending the ad id and click type as a UTF-8
 * URL-encoded form body on the inherited post request.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AdClickRequest extends BasePostRequest {
	public AdClickRequest(String adId, String clickType) {
		setPath("/ad/link/click");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ad_id", adId));
		nameValuePairs.add(new BasicNameValuePair("types", clickType));
		try {
			// If the UTF-8 encoding is rejected, the exception is only printed and the post
			// request keeps whatever entity it had before.
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
