/*
 * Builds the GET path that queries camera settings for a user.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询报警设置
 *
 */
public class AlarmSettingQueryRequest extends BaseGetRequest {
	public AlarmSettingQueryRequest(String user_id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// Only the add depends on user_id. The path is always set, giving
		// "/camera/getCameraSetInfo?" when user_id is null.
		if (user_id != null)
			pairs.add(new BasicNameValuePair("user_id", user_id));
			
		    String query = URLEncodedUtils.format(pairs, "UTF-8");
		    setPath("/camera/getCameraSetInfo" + (query != null ? "?" + query: ""));
	}
}
