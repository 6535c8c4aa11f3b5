/*
 * Wraps a full URL as a GET request with "?delete" appended.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class DeleteGetRequest extends BaseRequest {
	public DeleteGetRequest(String url) {
		try {
			this.getRequest = new HttpGet();
			// The suffix is appended to the raw string, so a url that already has a query string
			// ends up with a second "?".
			this.uri = new URI(url + "?delete");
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
