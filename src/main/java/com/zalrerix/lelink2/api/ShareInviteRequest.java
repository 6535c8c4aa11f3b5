/*
 * Sends a form POST to /shareops/invite with camera_id and members as two form fields. members is
 * passed through as a single string and encoded as given. For example, camera_id 7 with members
 * a,b becomes camera_id=7&members=a%2Cb. setPath runs before the body is attached.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ShareInviteRequest extends BasePostRequest {
	public ShareInviteRequest(String camera_id, String members) {
		String path = "/shareops/invite";
		setPath(path);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("camera_id", camera_id));
		nameValuePairs.add(new BasicNameValuePair("members", members));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
