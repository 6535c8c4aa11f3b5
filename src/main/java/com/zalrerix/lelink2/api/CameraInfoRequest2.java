/*
 * Builds the /camera/info GET path for one camera id. The id is added without the null check that
 * CameraInfoRequest(String) makes.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CameraInfoRequest2 extends BaseGetRequest {
	public CameraInfoRequest2(String cid) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("camera_id", cid));
		String query = URLEncodedUtils.format(pairs, "UTF-8");
		setPath("/camera/info"+(query!=null?"?"+query:""));
	}
}
