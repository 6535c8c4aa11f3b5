/*
 * Builds a GET for /camera/categories under the shared base URI.
 */
package com.zalrerix.lelink2.api;

public class LVGetPublicCameraCatsRequest extends LVHttpGetRequest {

	public LVGetPublicCameraCatsRequest() 
	{
		String uri = "/camera/categories";
		setURI(uri);
	}
}
