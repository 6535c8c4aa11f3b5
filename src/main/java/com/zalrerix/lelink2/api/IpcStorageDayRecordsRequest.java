/*
 * Builds a GET for /ipclocalstorage/getOneDayRecords that identifies the day either by xml_id or
 * by date, never both.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IpcStorageDayRecordsRequest extends BaseGetRequest {
	public IpcStorageDayRecordsRequest(String camera_id, String xml_id, String date) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (camera_id != null) {
			nameValuePairs.add(new BasicNameValuePair("camera_id", camera_id));
		}
		// xml_id wins when it is present, and date is then ignored. For example, camera_id 7 with
		// xml_id x9 gives camera_id=7&xml_id=x9.
		if (xml_id != null) {
			nameValuePairs.add(new BasicNameValuePair("xml_id", xml_id));
		} else {
			nameValuePairs.add(new BasicNameValuePair("date", date));
		}
		String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

		String path;
		path = "/ipclocalstorage/getOneDayRecords?" + urlParams;

		setPath(path);
	}

}
