/*
 * Builds a GET whose path, including any query, comes whole from the caller.
 */
package com.zalrerix.lelink2.api;

public class LVGetBindNumRequest extends LVHttpGetRequest
{
	public LVGetBindNumRequest(String url)
	{
		setURI(url);
	}
}
