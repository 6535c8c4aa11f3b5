/*
 * Builds a GET to /clip/link/addelete that names its target through a link_id query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteCloudVideo extends LVHttpGetRequest {
	public LVDeleteCloudVideo(String link_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
    	// The parameter is link_id even though the path sits under /clip, so the query reads
    	// ?link_id=<id>.
    	qParams.add(new BasicNameValuePair("link_id", link_id));
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/clip/link/addelete";
		setURI(uri + "?" + qs);
	}
}
