/*
 * Posts a runnable onto the given view's queue after 8 ms.
 */
package com.zalrerix.lelink2.widget;

import android.view.View;

public class ViewDelayHelper {
	public static void postDelayed(View view, Runnable runnable) {
		view.postDelayed(runnable, 8);
	}
}
