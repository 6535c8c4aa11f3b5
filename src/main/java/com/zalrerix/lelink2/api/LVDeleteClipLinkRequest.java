/*
 * Builds a GET to /link/delete with the link id as its only query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteClipLinkRequest extends LVHttpGetRequest{
	public LVDeleteClipLinkRequest(String link_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// A null link_id is left out, which leaves an empty query string, so the URI becomes
		// /link/delete? with nothing after the question mark.
		if (link_id != null) {
			qParams.add(new BasicNameValuePair("link_id", link_id));
		}
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/link/delete";
		setURI(uri + "?" + qs);
	}
}
