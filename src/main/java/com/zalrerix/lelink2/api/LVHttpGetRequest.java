/*
 * Base class for GET requests. Its constructor creates the HttpGet, and setURI prefixes a fixed
 * HTTPS base on port 443 with path /v1 to a relative path.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class LVHttpGetRequest extends LVHttpRequest {
	
	public LVHttpGetRequest() {
		httpGet = new HttpGet();
	}
	
	/**
	 * The uri argument must start with "/" or "?" to join correctly. If URI parsing fails, the
	 * exception is swallowed and requestURI and httpGet keep their earlier values.
	 */
	public void setURI(String uri) {
		try {    		
            String baseURI = "https://" + "api.camservice.example:443/v1";
            requestURI = new URI((baseURI + uri));
            httpGet.setURI(requestURI);
        } catch (URISyntaxException e) {
            
        }
	}

	@Override
	public boolean isGetMethod() {

		return true;
	}
}
