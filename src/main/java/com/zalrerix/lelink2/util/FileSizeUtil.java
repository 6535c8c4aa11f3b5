/*
 * Measures a file or a whole folder tree in bytes and converts the total to B, KB, MB or GB,
 * rounded to two decimals. Any exception while measuring is logged and the size is reported as 0.
 */
package com.zalrerix.lelink2.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

	/**
	 * 获取文件指定文件的大小
	 * 
	 * @param unit 1:B 2:KB 3:MB 4:GB
	 */
	public static double getFileSize(String filePath, int unit) {
		File file = new File(filePath);
		long size = 0;
		try {
			if (file.isDirectory()) {
				size = getDirectorySize(file);
			} else {
				size = getFileLength(file);
			}
		} catch (Exception e) {
            LogUtil.printException(e);
            LogUtil.printString(filePath);
			Log.e("获取文件大小", "获取失败!");
		}
		return formatSize(size, unit);
	}

	/**
	 * A missing file is created empty and counted as 0. An existing file is opened and closed
	 * before its length is read, so a file that cannot be opened throws.
	 */
	private static long getFileLength(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = file.length();
			fis.close();
		} else {
		    file.createNewFile();
			LogUtil.error("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 取得文件夹大小
	 */
	private static long getDirectorySize(File f) throws Exception {
		long size = 0;
		// Recurses into subfolders. A null listing throws, and getFileSize turns that into 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + getFileLength(flist[i]);
			}
		}
		return size;
	}

	private static double formatSize(long size, int unit) {
		// US symbols force a dot separator so Double.valueOf can parse the text: 1536 bytes with
		// unit 2 formats as "1.50" and returns 1.5. Any other unit returns 0.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSizeLong = 0;
		switch (unit) {
		case 1:
			fileSizeLong = Double.valueOf(df.format((double) size));// 返回的是byte的大小
			break;
		case 2:
			fileSizeLong = Double.valueOf(df.format(size / (double) 1024));// 返回的是KB的大小
			break;
		case 3:
			fileSizeLong = Double.valueOf(df.format(size
					/ (double) (1024 * 1024)));// 返回的是MB的大小
			break;
		case 4:
			fileSizeLong = Double.valueOf(df.format(size
					/ (double) (1024 * 1024 * 1024))); // 返回的是GB的大小
			break;
		default:
			break;
		}
		return fileSizeLong;
	}

}
