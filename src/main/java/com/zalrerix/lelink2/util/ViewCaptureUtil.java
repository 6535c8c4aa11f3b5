package com.zalrerix.lelink2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewCaptureUtil {

	/**
	 * Draws the view into a new bitmap of its size. A view that has not been laid out yet (width
	 * or height 0) gives null.
	 */
	public static Bitmap captureView(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
