/*
 * Converts dp to pixels and reads screen and status-bar sizes from display metrics; screen sizes
 * come from the system resources, so they describe the whole display.
 */
package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Screen sizes and dp conversion from the system display metrics.
 */
public class DensityUtil {

	public static int dp2px(float dp) {
		// The cast truncates: 10 dp at density 2.75 is 27.5, returned as 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics());
	}

	public static int dpToPx(float dp) {
		return dp2px(dp);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Width of a clip thumbnail: three to a screen row. */
	public static int getThumbWidth() {
		return getScreenWidth() / 3;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// When the visible frame starts at the top, the platform's status_bar_height dimen is used
		// instead, or 0 if absent.
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
