package com.nornevel.fund.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for laying out views: each getNNScreenDispaly gives {width, height} of the screen
 * scaled to NN percent.
 */
public class AppUtil {

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int[] get25ScreenDispaly(Context context) {
		return scaled(context, 25);
	}

	public static int[] get40ScreenDispaly(Context context) {
		return scaled(context, 40);
	}

	public static int[] get95ScreenDispaly(Context context) {
		return scaled(context, 95);
	}

	private static int[] scaled(Context context, int percent) {
		int[] screen = getScreenDispaly(context);
		return new int[] { screen[0] * percent / 100, screen[1] * percent / 100 };
	}
}
