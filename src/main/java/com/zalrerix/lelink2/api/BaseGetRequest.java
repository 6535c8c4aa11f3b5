/*
 * Builds a GET whose URL is the HTTPS API host plus the /v1 prefix plus a path from the caller.
 * The base constructor creates the HttpGet before any subclass calls setPath. If the path is not a
 * valid URI, neither uri nor the request changes.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class BaseGetRequest extends BaseRequest {
	public BaseGetRequest() {
		getRequest = new HttpGet();
	}

	public void setPath(String path) {
		try {
			path = baseUrl + "api.camera-cloud.example:443/v1" + path;
			uri = new URI(path);
			getRequest.setURI(uri);
		} catch (URISyntaxException e) {

		}

	}

	@Override
	public boolean isGet() {
		return true;
	}

}
