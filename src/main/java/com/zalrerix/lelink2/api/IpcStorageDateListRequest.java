/*
 * Builds a GET for /ipclocalstorage/getRecordedDateList. camera_id is sent only when it is
 * non-null, so a null id gives the path with an empty query after the question mark.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IpcStorageDateListRequest extends BaseGetRequest {
	public IpcStorageDateListRequest(String camera_id) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (camera_id != null) {
			nameValuePairs.add(new BasicNameValuePair("camera_id", camera_id));
		}

		String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

		String path;
		path = "/ipclocalstorage/getRecordedDateList?" + urlParams;

		setPath(path);
	}

}
