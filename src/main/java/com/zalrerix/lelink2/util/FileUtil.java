package com.zalrerix.lelink2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for logs and caches.
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Appends text to the file, making its folder first. */
	public static void writeFile(String path, String text) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Deletes the folder and everything under it. */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	/** Deletes the files in the folder last changed more than maxAge milliseconds ago. */
	public static void autoClear(String dirPath, int maxAge) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - maxAge;
		for (File file : files) {
			if (file.isFile() && file.lastModified() < oldest) {
				file.delete();
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
