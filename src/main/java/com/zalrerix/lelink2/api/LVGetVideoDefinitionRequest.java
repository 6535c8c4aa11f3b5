/*
 * Builds a GET to /camera/video/definition followed by a bare "?".
 */
package com.zalrerix.lelink2.api;

public class LVGetVideoDefinitionRequest extends LVHttpGetRequest {

	public LVGetVideoDefinitionRequest() 
	{
		String uri = "/camera/video/definition";
		setURI(uri + "?");
	}
	
}
