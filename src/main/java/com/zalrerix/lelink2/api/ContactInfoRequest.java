/*
 * GET request for the fixed contact-phone path; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class ContactInfoRequest extends BaseGetRequest {
	public ContactInfoRequest() {
		setPath("/suggest/get_phone");
	}
}
