package com.zalrerix.lelink2.player;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading listener of the preset-picture grid: it keeps every bitmap the loader hands to the grid
 * so the host can free them all at once when the grid goes away.
 */
public class ReleaseBitmap extends SimpleImageLoadingListener {
	private final List<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			loadedBitmaps.add(loadedImage);
		}
	}

	/**
	 * Recycles the kept bitmaps that are still alive and forgets them.
	 */
	public void cleanBitmapList() {
		for (Bitmap bitmap : loadedBitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		loadedBitmaps.clear();
	}
}
