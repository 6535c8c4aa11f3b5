/*
 * Builds a GET to the fixed /user/oversea/mobile/countrycode path, with no query.
 */
package com.zalrerix.lelink2.api;

public class LVGetCountryCode extends LVHttpGetRequest {

	public LVGetCountryCode(){
		
		String uri;
		uri ="/user/oversea/mobile/countrycode";
		setURI(uri);
	};
}
