/*
 * Builds a GET to a full URL supplied by the caller rather than to a server-relative path. appid,
 * secret, code and grant_type are appended as UTF-8 query parameters. requestURI and httpGet are
 * set directly, without going through setURI.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GetWXAccess_tokenRequest extends LVHttpGetRequest {

	public GetWXAccess_tokenRequest( String url,String appid, String secret, String code, String grant_type) {
		List<NameValuePair> qParams = new ArrayList<NameValuePair>();
		qParams.add(new BasicNameValuePair("appid", appid));
		qParams.add(new BasicNameValuePair("secret", secret));
		qParams.add(new BasicNameValuePair("code", code));
		qParams.add(new BasicNameValuePair("grant_type", grant_type));
		
		String qs =  URLEncodedUtils.format(qParams, "UTF-8"); 	
		try {
			// A "?" is always added, so url must not already carry a query string.
			requestURI = new URI(url + "?" + qs);
			httpGet.setURI(requestURI);		
		} catch (URISyntaxException e) {
			// On a malformed URL the stack trace is printed and the constructor still returns
			// normally.
			e.printStackTrace();
		}
	}

}
