package com.zalrerix.lelink2.util;

import com.zalrerix.lelink2.api.BasePostRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts form fields and files as one multipart/form-data request, as the camera's upgrade page
 * takes a firmware file. Runs on the calling thread.
 */
public class HttpUploader {
	private static final String boundary = BasePostRequest.MULTIPART_BOUNDARY;

	/**
	 * Each params entry becomes a text part and each files entry a file part under its key. The
	 * listener, when given, hears the share of file bytes sent so far (0..100) and then onComplete.
	 * Returns the response body; a reply other than 200 throws IOException.
	 */
	public static String upload(String url, Map<String, String> params, Map<String, File> files,
			Callbacks.OnProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "keep-alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);

		long total = 0;
		if (files != null) {
			for (File file : files.values()) {
				total += file.length();
			}
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			long sent = 0;
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							sent += count;
							if (listener != null && total > 0) {
								listener.onProgress((int) (sent * 100 / total));
							}
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}

		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("upload to " + url + " answered " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		if (listener != null) {
			listener.onComplete();
		}
		return body.toString("UTF-8");
	}
}
