/*
 * Holds the fields shared by every request object. Subclasses fill httpGet or httpPost and
 * requestURI, and isGetMethod tells callers which of the two to use.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public abstract class LVHttpRequest {

	public HttpGet httpGet = null;
	public HttpPost httpPost = null;
	public URI requestURI = null;
	/**
	 * Prefixed to hosts by requests that build their own URL instead of calling setURI.
	 */
	public String httpScheme = "http://";
	public boolean askNewHttpClient = false;
	
	public abstract boolean isGetMethod();
}
