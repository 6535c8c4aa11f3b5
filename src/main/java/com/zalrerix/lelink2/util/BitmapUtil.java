/*
 * Loads, converts, scales, grays and saves Android bitmaps through static helpers. The decoding
 * helpers catch a missing file or an out-of-memory error and return null, while saveBitmap lets
 * I/O errors reach the caller. drawableToGrayBitmap renders a drawable the same way
 * drawableToBitmap does, then passes the result to toGrayscale.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Always writes JPEG data at the given quality (0 to 100), whatever the file extension. A null
	 * bitmap returns without touching the disk.
	 */
	public static void saveBitmap(Context context, String savePath, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) return;

		// The folder is the text before the last separator, so "/a/b/c.jpg" gives "/a/b". savePath
		// must therefore contain a separator.
		File folder = new File(savePath.substring(0, savePath.lastIndexOf(File.separator)));
		if(!folder.exists())
			folder.mkdirs();
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savePath));
		// The stream is closed even when compress or flush throws, and the exception still reaches
		// the caller.
		try {
			bitmap.compress(CompressFormat.JPEG, quality, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		
		// With a null context the file is written but not registered with the media library.
		if (context != null)
			scanMediaFile(context, savePath);
	}
	
	/**
	 * 图片存储完成后，向媒体库注册
	 * @param filePath 文件路径
	 */
	private static void scanMediaFile(Context context, String filePath) {
		// The broadcast asks the system media scanner to index the file so gallery apps can list
		// it.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(filePath);
		Uri fileUri = Uri.fromFile(file);
		scanIntent.setData(fileUri);
		context.sendBroadcast(scanIntent);
	}

	public static Bitmap loadBitmap(String filePath) {
		return loadBitmapWithOptions(filePath, null);
	}
	
	/**
	 * 加载图片
	 * @param filePath 图片路径
	 */
	public static Bitmap loadBitmapWithOptions(String filePath, BitmapFactory.Options opts) {
		// Returns null when the file is missing, decoding fails or memory runs out. Null options
		// decode with defaults, and errors on close are ignored.
		FileInputStream fis = null;
		Bitmap result = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			result = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					;
				}
			}
		}
		return result;
	}
	
	/**
	 * 从文件解码图片
	 */
	public static Bitmap decodeFile(File f) {
		FileInputStream in = null;
		Bitmap result = null;
		try {
			in = new FileInputStream(f);
			result = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					;
				}
			}
		}
		return result;
	}
	
	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable d) {
		int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // A non-opaque drawable gets ARGB_8888 to keep alpha, and an opaque one gets RGB_565,
        // which uses half the memory per pixel. Intrinsic width and height must be positive.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBitmap);
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        return mBitmap;
	}

	/**
	 * 加载图片
	 */
	public static Bitmap decodeResource(Resources res, int id) {
		// RGB_565 drops alpha and uses two bytes per pixel; the purgeable flags are only decoding
		// hints.
		Options opt = new Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		InputStream is = res.openRawResource(id);
		Bitmap result;
		try {
			result = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The raw stream is closed whether or not decoding throws.
			try {
				is.close();
			} catch (Exception e) {
				;
			}
		}
		return result;
	}

	/**
	 * 创建Drawable
	 */
	public static Drawable createDrawable(Resources res, Bitmap bm) {
		return new BitmapDrawable(res, bm);
	}
	
	/**
	 * 创建Drawable
	 */
	public static Drawable createDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * Drawable转灰度图片
	 */
	public static final Bitmap drawableToGrayBitmap(Drawable d) {
		int wIcon = d.getIntrinsicWidth();
		int hIcon = d.getIntrinsicHeight();
		System.out.println("Drawable转Bitmap");
		Bitmap mBitmap = Bitmap.createBitmap(wIcon, hIcon, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(mBitmap);
		d.setBounds(0, 0, wIcon, hIcon);
		d.draw(canvas);
		return toGrayscale(mBitmap);
	}

	/**
	 * 灰度化图片
	 */
	public static final Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		// ARGB_4444 keeps four bits per channel, so at most 16 gray levels survive.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into its gray brightness and keeps its alpha.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
	
	/**
	 * 根据原始图像生成缩放到指定宽高的图像
	 * 
	 * @param bitmap
	 * 原图
	 * @param width
	 * 目标图象宽度
	 * @param height
	 * 目标图象高度
	 */
	public static final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix m = new Matrix();
		// Each axis scales on its own, so the aspect ratio is not kept: 200x100 scaled to 100x100
		// gives sx 0.5 and sy 1.0.
		float sx = (float) width / w;

		float sy = (float) height / h;
		m.postScale(sx, sy); 
		// Passing true turns on filtering for a smoother result.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		return resizedBitmap;
	}
}
