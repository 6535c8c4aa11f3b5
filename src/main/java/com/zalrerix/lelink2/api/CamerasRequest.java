/*
 * Builds the fixed GET path for the caller's own cameras.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 摄像头列表
 */
public class CamerasRequest extends BaseGetRequest {
	public CamerasRequest() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
        // The pair list stays empty, so format returns "" and the path is "/camera/own?".
        String query = URLEncodedUtils.format(pairs, "UTF-8");
        setPath("/camera/own?" + query);
	}
}
