/*
 * Builds a GET to a full URL supplied by the caller, with access_token and openid as UTF-8 query
 * parameters. requestURI and httpGet are set directly rather than through setURI.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GetWXUserInfoRequest extends LVHttpGetRequest {

	public GetWXUserInfoRequest(String url,String access_token, String openid) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("access_token", access_token));
		qParams.add(new BasicNameValuePair("openid", openid));
	
		
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 	
		try {
			requestURI = new URI(url + "?" + qs);
			httpGet.setURI(requestURI);		
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
