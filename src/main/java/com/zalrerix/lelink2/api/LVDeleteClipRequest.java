/*
 * Builds a GET to /clip/delete whose query carries the clip id, URL-encoded as UTF-8.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteClipRequest extends LVHttpGetRequest{
	public LVDeleteClipRequest(String clip_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
    	// The clip_id is always added; a value such as a b is encoded as clip_id=a+b.
    	qParams.add(new BasicNameValuePair("clip_id", clip_id));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/clip/delete";
		setURI(uri + "?" + qs);
	}
}
