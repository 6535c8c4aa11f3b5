/*
 * GET request for the fixed domain-configuration path; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class DomainConfigRequest extends BaseGetRequest {
	public DomainConfigRequest() {
		setPath("/domain/config");
	}
}
