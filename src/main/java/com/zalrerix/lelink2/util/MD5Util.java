package com.zalrerix.lelink2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's bytes, as used to check a downloaded firmware file against the md5 the server
 * lists for it.
 */
public class MD5Util {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Reads the whole file and returns its MD5 as 32 lower-case hex digits. A missing or unreadable
	 * file throws IOException.
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		byte[] bytes = digest.digest();
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX_DIGITS[(b >> 4) & 0xF]).append(HEX_DIGITS[b & 0xF]);
		}
		return hex.toString();
	}
}
