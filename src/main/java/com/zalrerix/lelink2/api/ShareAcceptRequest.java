/*
 * Builds a POST request that accepts a share for one camera, sending its id as a UTF-8 form field.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ShareAcceptRequest extends BasePostRequest {
	public ShareAcceptRequest(String cameraId) {
		setPath("/shareops/accept");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The camera id is the only field. It is added without a null check, so the caller must
		// supply it.
		nameValuePairs.add(new BasicNameValuePair("camera_id", cameraId));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
