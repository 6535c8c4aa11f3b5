/*
 * Builds a GET to the fixed /domain/config path, with no query parameters.
 */
package com.zalrerix.lelink2.api;

public class LVGetDomainConfigRequest extends LVHttpGetRequest{
	public LVGetDomainConfigRequest(){
		String uri;
		uri = "/domain/config";
		setURI(uri);
	}
}
