/*
 * Builds a GET request whose URI is the caller's path followed by a form-encoded query of
 * access_token and openid, and sets that URI directly on the inherited getRequest.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AccessTokenUrl extends BaseGetRequest{

	public AccessTokenUrl(String path,String accessToken,String openid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("openid", openid));
		String paramStr = URLEncodedUtils.format(params, HTTP.UTF_8);
		try {
			// Plain concatenation, so path must not already hold a query. If the result is not a
			// valid URI, a stack trace is printed and both uri and the request URI stay unset.
			this.uri = new URI(path +"?"+paramStr);
			this.getRequest.setURI(this.uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}		
	}
}
