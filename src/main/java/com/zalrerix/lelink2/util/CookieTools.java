/*
 * Creates one shared java.net.CookieManager on the first call and returns that same instance on
 * later calls.
 */
package com.zalrerix.lelink2.util;

import java.net.CookieManager;

public class CookieTools {

	private static CookieManager cookieManager = null;

	public static CookieManager getCookieManager() {
		if (cookieManager == null) {
			cookieManager = new CookieManager();
		}
		return cookieManager;
	}
}
