/*
 * GET request for the fixed category path; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class ApiRequest2 extends BaseGetRequest {
	public ApiRequest2() {
		setPath("/camera/new/categories");
	}
}
