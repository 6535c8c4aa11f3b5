/*
 * Builds a GET to /camera/feature for one camera, passed as a camera_id query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetFeatureCamerasRequest extends LVHttpGetRequest {
	public LVGetFeatureCamerasRequest(String c_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
    	
    	// The c_id argument is always sent as camera_id; for an id of 7 the URI is
    	// /camera/feature?camera_id=7.
    	qParams.add(new BasicNameValuePair("camera_id", c_id));
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/camera/feature";
		setURI(uri + "?" + qs);
	}
}
