/*
 * Builds a POST request that creates a link for either a clip or a video, chosen by an integer
 * operation code.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ClipLinkCreateRequest extends BasePostRequest {
	public ClipLinkCreateRequest(int operation, String operandId) {
		setPath("/clip/link/create");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// 0: clip, 1: video
		if (operation == 0) {
			nameValuePairs.add(new BasicNameValuePair("clip_id", operandId));
		} else if (operation == 1) {
			nameValuePairs.add(new BasicNameValuePair("video_id", operandId));
		}
		// Any operation other than 0 or 1 adds no pair, so the form body is sent empty. The
		// operand id is sent under exactly one of the two keys.
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
