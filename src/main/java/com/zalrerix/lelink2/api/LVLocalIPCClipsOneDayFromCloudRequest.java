/*
 * Builds a server-relative GET for one day's IPC local-storage records, chosen either by an XML id
 * or by a date.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

//get ipc device recoder Date files
public class LVLocalIPCClipsOneDayFromCloudRequest extends LVHttpGetRequest{
	public LVLocalIPCClipsOneDayFromCloudRequest(String camera_id, String strxmlfilename, String strdate){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        if (camera_id != null){
        	qParams.add(new BasicNameValuePair("camera_id", camera_id));
        }
        // Only one selector is ever sent, and xml_id wins: ("c", "f", "d") gives
        // camera_id=c&xml_id=f, while ("c", null, "d") gives camera_id=c&date=d.
        if(strxmlfilename != null){
        	qParams.add(new BasicNameValuePair("xml_id", strxmlfilename));
        }else{
        	qParams.add(new BasicNameValuePair("date", strdate));
        }
        
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/ipclocalstorage/getOneDayRecords";
		setURI(uri+"?"+qs);
	}
}
