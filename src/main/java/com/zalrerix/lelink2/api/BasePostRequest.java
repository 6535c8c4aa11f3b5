/*
 * POST counterpart of the GET base. The constructor creates the HttpPost, and setPath then points
 * it at the HTTPS API host under /v1. Subclasses call setPath first and attach a form body
 * afterwards.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

public class BasePostRequest extends BaseRequest {

	public static String MULTIPART_BOUNDARY = "--acmeacmemultipartboundaryforpost";

	public void setPath(String path) {
		String s = baseUrl + "api.camera-cloud.example:443" + "/v1" + path;
		try {
			uri = new URI(s);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		postRequest.setURI(uri);
	}

	@Override
	public boolean isGet() {
		return false;
	}

	public BasePostRequest() {
		postRequest = new HttpPost();
	}

}
