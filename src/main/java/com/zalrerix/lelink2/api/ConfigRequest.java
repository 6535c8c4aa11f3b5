/*
 * GET request for the device base-info path; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class ConfigRequest extends BaseGetRequest {
	public ConfigRequest() {
		
		setPath("/device/get/baseinfo");
	}
}
