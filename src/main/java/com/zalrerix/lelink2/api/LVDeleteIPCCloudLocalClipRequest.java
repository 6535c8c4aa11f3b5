/*
 * Builds a GET to /ipclocalstorage/deleteRecord that names a record by camera id and file name.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDeleteIPCCloudLocalClipRequest extends LVHttpGetRequest {
	public LVDeleteIPCCloudLocalClipRequest(String filename, String camera_id){
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		// Each argument is optional and is left out when null, so passing both as null gives a
		// bare /ipclocalstorage/deleteRecord? URI.
		if (camera_id != null) {
			qParams.add(new BasicNameValuePair("camera_id", camera_id));
		}
    	if(filename != null){
    		// The filename argument is sent as file_name, after camera_id in the query.
    		qParams.add(new BasicNameValuePair("file_name", filename));
    	}
    	
		String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
		String uri;
    	uri = "/ipclocalstorage/deleteRecord";
		setURI(uri + "?" + qs);
	}
}
