/*
 * GET request whose path is used exactly as passed in, with no parameters added.
 */
package com.zalrerix.lelink2.api;

public class ApiRequest extends BaseGetRequest {
	public ApiRequest(String p) {
		setPath(p);
	}
}
