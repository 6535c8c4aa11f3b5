/*
 * GET request for the fixed token path; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class CaptchaRequest extends BaseGetRequest {
	public CaptchaRequest() {
		setPath("/token/syn");
	}
}
