/*
 * Adds nothing to HttpResponse2; the constructor hands status and mode straight up.
 */
package com.zalrerix.lelink2.api;

public class HttpResponse extends HttpResponse2 {

	public HttpResponse(int status, int mode) {
		super(status, mode);
	}
}
