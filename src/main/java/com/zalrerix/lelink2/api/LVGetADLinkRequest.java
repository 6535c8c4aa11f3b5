/*
 * Builds a GET to the fixed /android/ad/banner path, with no query.
 */
package com.zalrerix.lelink2.api;

public class LVGetADLinkRequest extends LVHttpGetRequest {
	/** 
	 * 作用：获取Banner链接
	 * **/
	public LVGetADLinkRequest(){
		String uri;
		uri = "/android/ad/banner";
		setURI(uri);
	}

}
