/*
 * GET request for the user's feedback list; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class FeedbackListRequest extends BaseGetRequest {
	public FeedbackListRequest() {
		setPath("/suggest/user_list");
	}
}
