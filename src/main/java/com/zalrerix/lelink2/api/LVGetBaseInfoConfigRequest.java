/*
 * Builds a GET to the fixed /device/get/baseinfo path, with no query parameters.
 */
package com.zalrerix.lelink2.api;

public class LVGetBaseInfoConfigRequest extends LVHttpGetRequest
{
	public LVGetBaseInfoConfigRequest()
	{
	String uri = "/device/get/baseinfo";
		setURI(uri);
	}
}
