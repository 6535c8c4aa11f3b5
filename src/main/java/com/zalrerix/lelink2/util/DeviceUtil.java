package com.zalrerix.lelink2.util;

import android.os.Build;

/**
 * Device capability checks.
 */
public class DeviceUtil {

	/**
	 * True where the bounce over-scroll of view.scroll.ListScrollHelper can run: its edge checks
	 * use canScrollVertically, from API 14.
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
