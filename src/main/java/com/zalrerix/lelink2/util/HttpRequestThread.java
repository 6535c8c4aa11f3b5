/*
 * Runs one HTTP request from a BaseRequest on its own thread and reports the outcome to a Handler
 * as a single Message whose obj is the supplied HttpResponse2. The Message carries the response's
 * status in what, the HTTP code in arg1 and a result code in arg2. The response's mode picks how
 * the body is kept: handed to parseResultCode (1), stored as raw bytes (2) or stored as text (3).
 * Calling setCancelled(true) before the request finishes suppresses delivery.
 */
package com.zalrerix.lelink2.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.BaseRequest;
import com.zalrerix.lelink2.api.HttpResponse2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

public class HttpRequestThread extends Thread {

	private boolean cancelled = false;
	private Handler handler = null;
	private BaseRequest request = null;
	private HttpResponse2 params = null;
	
	public HttpRequestThread(Handler handler, BaseRequest request, HttpResponse2 params) {
		this.handler = handler;
		this.request = request;
		this.params = params;
	}
	
	/**
	 * The flag is checked only once, after the request finishes; setting it does not interrupt a
	 * connection in progress.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	@Override
	public void run() {

		super.run();
		
		try {

			Message msg = new Message();
			msg.what = this.params.getStatus();
			msg.obj = this.params;
			msg.arg1 = 0;
			// arg2 stays 2000 for modes 2 and 3 and for any unknown mode, since only mode 1 and
			// failures change it.
			msg.arg2 = 2000;
			boolean skip_http_res_404 = false;
			HttpURLConnection conn = null;
			
			try {
				URL url;
				boolean get = request.isGet();
				if(get){
					url = request.getRequest.getURI().toURL();
				}else{
					url = request.postRequest.getURI().toURL();
				}
				
				conn = (HttpURLConnection)url.openConnection();
				conn.setDefaultUseCaches(false);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				
				// The same token is sent under both header names; the device id header is copied
				// only if the source request carries it.
				conn.addRequestProperty("Authorization", ApiClient.getToken());
				conn.addRequestProperty("x-lenovows-token", ApiClient.getToken());

				if(!get){
					Header deviceID = request.postRequest.getFirstHeader("x-lenovows-device-id");
					if(deviceID!=null){
						conn.addRequestProperty("x-lenovows-device-id", deviceID.getValue());
					}
				}else{
					Header deviceID = request.getRequest.getFirstHeader("x-lenovows-device-id");
					if(deviceID!=null){
						conn.addRequestProperty("x-lenovows-device-id", deviceID.getValue());
					}
				}
				
				conn.setRequestMethod(get?"GET":"POST");
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(60000);
				
				if(!get) {
					conn.setDoOutput(true);
					BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
					request.postRequest.getEntity().writeTo(os);
					os.close();
				}
				
				msg.arg1 = conn.getResponseCode();
				// The flag is set before the body is read. HttpURLConnection throws from
				// getInputStream on a 404, and the flag still holds on the catch path, so a 404 is
				// never delivered.
				if (msg.arg1 == 404) skip_http_res_404 = true;
				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
				
				conn.getHeaderFields();
				StringBuilder sb = null;
				ByteArrayOutputStream ba_os = null;
				// mode 2 reads raw bytes, the other modes read text
				if(this.params.getMode() == 2) {
					ba_os = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int length = -1;
					while((length = is.read(buff)) != -1) {
						ba_os.write(buff, 0, length);
					}
				} else {
					sb = new StringBuilder();
					ByteArrayOutputStream text_os = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int length = -1;
					while((length = is.read(buff)) != -1) {
						text_os.write(buff, 0, length);
					}
					// Bytes are decoded with the platform default charset.
					sb.append(new String(text_os.toByteArray()));
				}
				is.close();
				conn.disconnect();
				
				switch(this.params.getMode()) {
				case 1:
					String json_response = sb.toString();
					// An empty body yields -1, and so does any exception from parseResultCode.
					if (json_response.length() == 0) {
						msg.arg2 = -1;
					} else {
						try {
							msg.arg2 = this.params.parseResultCode(json_response);
						} catch(Exception e) {
							msg.arg2 = -1;
							Log.e("----","sdf");
							e.printStackTrace();
						}
					}
					int biz_code = msg.arg2;
					break;
				case 2:
					this.params.setData(ba_os.toByteArray());
					break;
				case 3:
					String rsp_text = sb.toString();
					this.params.setText(rsp_text);
					break;
				default:
					break;
				}
				
 			} catch (Exception e) {
 				// Any failure in connecting, writing or reading sets arg1 to -10000 and arg2 to
 				// -1.
 				msg.arg2 = -1;
 				msg.arg1 = -10000;
 				if (conn != null) conn.disconnect();
 				e.printStackTrace();
			}

			// No message is sent when the thread was cancelled, when there is no handler, or on a
			// 404, so the caller hears nothing in those cases.
			if(!this.cancelled && this.handler !=null) {
				if (!skip_http_res_404)	{
					handler.sendMessage(msg);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.error("网路请求线程关闭等","网路请求线程关闭等");
		}
	}
}
