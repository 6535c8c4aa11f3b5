/*
 * Wraps a full URL, used verbatim, as a GET request.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class UriGetRequest extends BaseRequest {
	public UriGetRequest(String url) {
		try {
			this.getRequest = new HttpGet();
			// Unlike DeleteGetRequest, nothing is appended. On a syntax error the HttpGet keeps no
			// URI, and isGet still makes ApiAsyncTask read getRequest.
			this.uri = new URI(url);
			this.getRequest.setURI(this.uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isGet() {
		return true;
	}
}
