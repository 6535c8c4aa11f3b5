package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

public class LVHttpPostRequest extends LVHttpRequest {

	/**
	 * httpPost is created here first, so subclass constructors can call setURI or httpPost.setURI.
	 */
	public LVHttpPostRequest() {
		httpPost = new HttpPost();
	}

	/**
	 * uri must begin with "/". It is appended after the API server base that ends in /v1.
	 */
	public void setURI(String uri) {
		try {
			requestURI = new URI(LVAPIConstant.APIServer_Address_All + uri);
			httpPost.setURI(requestURI);
		} catch (URISyntaxException e) {

		}
	}

	@Override
	public boolean isGetMethod() {

		return false;
	}
}
