/*
 * Builds a GET request for the banner ad endpoint by setting only its path.
 */
package com.zalrerix.lelink2.api;

public class AdBannerRequest extends BaseGetRequest {
	public AdBannerRequest() {
		setPath("/android/ad/banner");
	}
}
