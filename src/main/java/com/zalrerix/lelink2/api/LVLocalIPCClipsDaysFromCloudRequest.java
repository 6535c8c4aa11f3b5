/*
 * Builds a server-relative GET for the dates that have recordings in the IPC local-storage area,
 * optionally for a single camera.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

//get ipc device recoder Dates
public class LVLocalIPCClipsDaysFromCloudRequest extends LVHttpGetRequest{
	public LVLocalIPCClipsDaysFromCloudRequest(String camera_id){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        // A null camera_id is omitted, leaving an empty query string and a URI that ends in "?".
        if (camera_id != null){
        	qParams.add(new BasicNameValuePair("camera_id", camera_id));
        }
		
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/ipclocalstorage/getRecordedDateList";
		setURI(uri+"?"+qs);
	}
}
