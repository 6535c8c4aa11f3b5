/*
 * Gives the external storage root, captured once at class load with a trailing separator. Both
 * directory helpers return true when the directory already exists or mkdirs creates it, including
 * missing parents, and false for null or empty input.
 */
package com.zalrerix.lelink2.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtil {

    public static final String SEPARATOR = File.separator;
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory() + SEPARATOR;

	public static boolean createDirectory(String path) {
		boolean result = false;
		
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			result = true;
			return result;
		}
		result = dir.mkdirs();
		
		return result;
	}

    public static boolean ensureDirectory(File dir) {
        if (dir == null) return false;
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }
}
