package com.zalrerix.lelink2.util;

import android.text.TextUtils;

/**
 * Text checks.
 */
public class TextUtil {

	/** True for null or "". */
	public static boolean isEmpty(CharSequence text) {
		return TextUtils.isEmpty(text);
	}
}
