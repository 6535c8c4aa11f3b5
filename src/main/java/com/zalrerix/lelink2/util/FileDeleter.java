/*
 * Deletes a file or folder tree recursively. Every exception is caught and printed, and a null or
 * empty path does nothing.
 */
package com.zalrerix.lelink2.util;

import android.text.TextUtils;

import java.io.File;

public class FileDeleter {

    
	/**
	 * 删除文件
	 * @param	path 文件路径
	 * @param	deleteSelf 是否删除文件夹
	 */
	public static void deleteFile(String path, boolean deleteSelf) {
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i].getAbsolutePath(), true);
					}
				}
				
				// With deleteSelf false, a folder's contents are removed but the folder itself
				// stays. Nested folders are passed true, so they are removed too.
				if (deleteSelf) {
					if (!file.isDirectory()) {
						// 文件
						File toBeDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
						// Each entry is renamed to its path plus the current millis, and then the
						// renamed entry is deleted.
						file.renameTo(toBeDeleted);
						toBeDeleted.delete();
					} else {
						// 文件夹
						if (file.listFiles().length == 0) {
							// 此时listFiles()为空，可以直接删除
							File toBeDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
							file.renameTo(toBeDeleted);
							toBeDeleted.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
