/*
 * Builds a server-relative GET for the recharge card list with no parameters.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LVRechargeCodeListRequest extends LVHttpGetRequest {
    public LVRechargeCodeListRequest() {
		 // 设置参数
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();          	        
        
	    // The parameter list is empty, so qs is "" and the URI becomes the path followed by a bare
	    // "?".
	    String qs = URLEncodedUtils.format(qParams, "UTF-8");	    
		String uri = "/app/card/list";
		setURI(uri+"?"+qs);
    }
}
