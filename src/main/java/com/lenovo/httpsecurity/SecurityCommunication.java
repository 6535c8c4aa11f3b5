/*
 * Runs one blocking HTTP GET: the params are URL-encoded into the query, fixer gets the connection
 * before it connects, and the body is read whole before the connection is closed.
 */
package com.lenovo.httpsecurity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class SecurityCommunication {

	/**
	 * Sends a GET to url with params in the query string and returns the body as UTF-8 text.
	 * fixer may adjust the connection first; out, when given, receives the Content-Security header.
	 */
	public static String get(String url, Map<String, String> params, FixConnector fixer, HeadInfoOutPut out) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
		}
		// A url that already has '?' gets the query after '&', otherwise after '?'; a null value
		// is sent as empty.
		String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (fixer != null)
				fixer.fixConnection(conn);
			int code = conn.getResponseCode();
			Debug.outPut("GET " + fullUrl + " -> " + code);
			if (out != null)
				out.mContent_Security = conn.getHeaderField("Content-Security");
			// A status of 400 or above is read from the error stream, so an error body comes back
			// as text instead of as an exception.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return "";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
			} finally {
				in.close();
			}
			return body.toString("utf-8");
		} finally {
			conn.disconnect();
		}
	}
}
