/*
 * Common state for one request. Each subclass fills exactly one of getRequest or postRequest, and
 * isGet reports which one is set.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public abstract class BaseRequest {
	public HttpGet getRequest = null;
	public HttpPost postRequest = null;
	public URI uri = null;

	public String baseUrl = "https://";

	public boolean enabled = false;

	public abstract boolean isGet();

}
