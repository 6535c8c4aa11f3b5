/*
 * Sends a debug message to the Android log at error level under one fixed tag.
 */
package com.lenovo.httpsecurity;

import android.util.Log;

class Debug {
	public final static String TAG_DEBUG = "tag_debug";
	public static void outPut(String msg) {
		Log.e(TAG_DEBUG, msg);
	}
}
