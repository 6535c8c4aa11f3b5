/*
 * Builds a GET to the caller's path with a bare ?delete query appended, and reports itself as a
 * GET.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class LVDeleteLocalClipRequest extends LVHttpRequest {

	public LVDeleteLocalClipRequest(String filePath) {
		try {
			httpGet = new HttpGet();
			// For a filePath of /sd/a.mp4 the URI becomes /sd/a.mp4?delete, so the path must not
			// already hold a query.
			requestURI = new URI(filePath + "?delete");
			httpGet.setURI(requestURI);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isGetMethod() {
		return true;
	}
}
