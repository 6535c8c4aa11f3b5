/*
 * Shared string key names for a web view URL, its title and a camera version.
 */
package com.zalrerix.lelink2.util;

public class Constant {

	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_TITLE_NAME = "webview_title_name";
	public static final String CAMERA_VERSION_KEY = "camera_version_key";

}
