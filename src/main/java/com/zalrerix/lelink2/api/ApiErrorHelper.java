package com.zalrerix.lelink2.api;

import android.os.Message;

public class ApiErrorHelper {

	/**
	 * The text for a failed reply: the server's "msg", else ApiConfig's text for arg1 and arg2.
	 */
	public static String getErrorMessage(Message msg) {
		return ApiConfig.getResultMessage(msg);
	}
}
