/*
 * Builds a POST request that removes members from a camera share, sending the camera id and member
 * list as UTF-8 form fields.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ShareKickRequest extends BasePostRequest {
	public ShareKickRequest(String cameraId, String phones) {
		setPath("/shareops/kick");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("camera_id", cameraId));
		// The phones string is sent unchanged under "members". Its separator format is set by the
		// caller, since nothing here splits or joins it.
		nameValuePairs.add(new BasicNameValuePair("members", phones));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
