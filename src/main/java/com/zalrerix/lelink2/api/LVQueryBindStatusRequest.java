/*
 * Builds a server-relative GET that asks for the bind status of the given exp_num, encoded as a
 * UTF-8 query.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LVQueryBindStatusRequest extends LVHttpGetRequest{
	public LVQueryBindStatusRequest(String exp_num){
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();     
        
		// exp_num is added whether or not it is null.
		qParams.add(new BasicNameValuePair("exp_num", exp_num));
				
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/bind/query_status";
		setURI(uri+"?"+qs);
	}
}
