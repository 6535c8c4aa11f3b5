/*
 * Wraps Universal Image Loader with a lazily initialized shared loader, one set of display
 * options, and directory paths under lelink2 on external storage. getInstance initializes the
 * library singleton with the default configuration on its first call only. Later calls return the
 * same loader, whichever Context they pass.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zalrerix.lelink2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderManager {

	private static ImageLoader mImageLoader = null;

	/**
	 * Each path is computed once, when the class loads, from the external storage root, and ends
	 * with "/" so a file name can be appended directly.
	 */
	public static final String FILE_IMAGELOADER_CACHE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/lelink2/ImageLoaderCache/";

	public static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/lelink2/Portrait/";

	public static final String FILE_SAVEPATH_CAMERA = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/lelink2/Camera/";

	public static final String FILE_SAVEPATH_FUZZY = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/lelink2/Fuzzy/";

	public static final String FILE_SAVEPATH_UPLOAD = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/lelink2/Upload/";

	// 临时裁剪的头像文件名
	public static final String FILE_SAVENAME_CROP = "lelink2";

	// 临时摄像图片的文件名
	public static final String FILE_SAVENAME_CAMERA = "lelink2";

	// 配置图片加载相关
	public static DisplayImageOptions mOptions = new DisplayImageOptions.Builder() 
	.cacheOnDisc(true).cacheInMemory(true)
	.showImageOnLoading(R.drawable.buffer_image)
	.showImageForEmptyUri(R.drawable.buffer_image)
	.showImageOnFail(R.drawable.buffer_image) 
	.bitmapConfig(Bitmap.Config.RGB_565) 
	.delayBeforeLoading(50) 
	.build();

	// 初始化ImageLoader
	public static ImageLoader getInstance(Context mContext) {
		// The null check makes init run only once, because the library's singleton is configured a
		// single time.
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
			// The application context is used, so the configuration does not hold on to whichever
			// Activity happened to call first.
			mImageLoader.init(ImageLoaderConfiguration
					.createDefault(mContext.getApplicationContext()));
		}
		return mImageLoader;
	}
}
