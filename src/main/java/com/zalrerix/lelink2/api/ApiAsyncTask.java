/*
 * Runs one BaseRequest off the UI thread over HttpURLConnection and reports the outcome through a
 * Handler Message. executeRequest opens the connection from the request's GET or POST URI, adds
 * the token from ApiClient as the Authorization header, writes the POST entity if there is one,
 * and reads the whole response body into memory. It then stores the HTTP status in message.arg1
 * and a result code in message.arg2, and passes the body to responseParser according to its mode.
 * The handler, message and responseParser fields must be set before the task executes, because
 * executeRequest uses them without null checks. Unless silent is set, the filled message is sent
 * to the handler.
 */
package com.zalrerix.lelink2.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

import com.zalrerix.lelink2.util.LogUtil;

public class ApiAsyncTask extends AsyncTask {
	/**
	 * Receives the filled message when the request finishes and silent is false.
	 */
	protected Handler handler = null;
	protected boolean cancelled = false;
	protected DefaultHttpClient httpClient = null;
	/**
	 * Its mode decides whether the body is kept as bytes, as text, or parsed for a result code.
	 */
	protected HttpResponse2 responseParser = null;
	/**
	 * Reused for the outcome: arg1 holds the HTTP status and arg2 the result code, with 2000
	 * meaning success and -1 meaning an exception was thrown.
	 */
	protected Message message = null;
	protected BaseRequest request = null;
	protected String tag = "LVAPIAsyncTask";
	/**
	 * When true, the outcome is still written into message but the message is never sent.
	 */
	protected boolean silent = false;

	@Override
	protected Object doInBackground(Object... params) {
		// Only the first parameter is used, and it must be a BaseRequest or the cast throws. The
		// task's result is always null because executeRequest returns null.
		return this.executeRequest((BaseRequest) params[0]);
	}

	@Override
	protected void onPreExecute() {
		LogUtil.debug(this.tag, "api async task on pre executed");
		super.onPreExecute();
	}

	public BaseRequest getRequest() {
		return request;
	}

	protected HttpResponse executeRequest(BaseRequest... httpRequests) {
		// Defaults before any I/O, so a failure before the status is read leaves arg1 at 0. Modes
		// 2 and 3 never change arg2, so they report 2000.
		message.arg1 = 0; // Status code
		message.arg2 = 2000; // Result code
		// Only the first request is executed; isGet picks whether the URI and entity come from
		// getRequest or postRequest.
		boolean isGet = httpRequests[0].isGet();
		HttpURLConnection conn = null;
		try {
			URL url = isGet ? httpRequests[0].getRequest.getURI().toURL()
					: httpRequests[0].postRequest.getURI().toURL();
			conn = (HttpURLConnection) url.openConnection();
			String token = ApiClient.getToken();
			conn.addRequestProperty("Authorization", token);
			// A read stalled for more than 10000 ms throws, which ends in the catch block with
			// arg2 = -1.
			conn.setReadTimeout(10000);
			if (!isGet) {
				conn.setDoOutput(true);// 使用 URL 连接进行输出
				// The stream is closed in finally so the request body is completed even if writeTo
				// throws.
				BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
				try {
					httpRequests[0].postRequest.getEntity().writeTo(os);
				} finally {
					os.close();
				}
			}
			// For HTTP error statuses HttpURLConnection throws here instead of returning a stream,
			// so those responses reach the catch block with arg1 still 0.
			BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
			ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
			int bytesRead = -1;
			byte[] buffer = new byte[1024];
			try {
				// Copies in 1024-byte chunks until read returns -1. The full body is held in
				// memory before any parsing.
				while ((bytesRead = is.read(buffer)) != -1) {
					inputStream.write(buffer, 0, bytesRead);
				}
			} finally {
				is.close();
			}
			message.arg1 = conn.getResponseCode();
			conn.disconnect();
			/* Parse Http Response after successful HTTP GET/POST */
			// Mode 1: JSON result, 2: raw bytes, 3: plain text
			switch (responseParser.getMode()) {
			case 2:
				byte[] result = inputStream.toByteArray();
				responseParser.setData(result);
				break;

			case 3:
				// ByteArrayOutputStream.toString decodes with the platform default charset.
				String text = inputStream.toString();
				responseParser.setText(text);
				break;

			case 1:
				String jsonString = inputStream.toString();
				// Only JSON mode replaces the default 2000. For example, a body whose parsed
				// result code is 4011 sets arg2 to 4011 and calls handleResult.
				message.arg2 = responseParser.parseResultCode(jsonString);
				if (message.arg2 != 2000){
					handleResult(responseParser.getStatus(), message.arg2);
				}
				break;
			}
		} catch (Exception e) {
			// Any exception, including a parse failure, marks the result as -1 while arg1 keeps
			// the last value set (0 or the real status).
			message.arg2 = -1;
			LogUtil.error(tag, "API parse http response type: "
					+ responseParser.getStatus()
					+ " with http result: " + message.arg1
					+ " encounter error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on both paths so the connection is released even when the exception skipped the
			// earlier disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!this.silent){
			this.handler.sendMessage(message);
		}
		// Callers get results only through message and responseParser, never through this return
		// value.
		return null;
	}
	
	private void handleResult(int status, int resultCode){
	}

	@Override
	protected void onCancelled() {
		LogUtil.debug("LVAPIAsyncTask", "task canceled");
		super.onCancelled();
	}
}
