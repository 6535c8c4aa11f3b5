/*
 * Runs one prepared LVHttpRequest on a background thread. It opens an HttpURLConnection to the
 * request's GET or POST URI and adds the token as Authorization. For a POST it writes the entity.
 * It then reads the whole body and hands it to apiResponse in the form its content type asks for.
 * The HTTP status and the parse result travel back in message.arg1 and message.arg2. The message
 * goes to handler unless expire() was called. handler, message and apiResponse must be set before
 * execute, because doInBackground uses them without null checks.
 */
package com.zalrerix.lelink2.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalrerix.lelink2.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步API发送处理类，上层不能直接使用该类
 */

public class LVAPIAsyncTask extends AsyncTask<LVHttpRequest, Void, HttpResponse>{

	protected Handler handler = null;
	protected boolean httpExecuteSucess = false;
	protected DefaultHttpClient httpClient = null;
	/**
	 * Receives the body. Its getContentType picks JSON (1), binary (2) or text (3).
	 */
	protected LVHttpResponse apiResponse = null;
	/**
	 * Reused as the result. arg1 ends as the HTTP status and arg2 as the parse result, with 2000
	 * meaning success and -1 meaning an exception.
	 */
	protected Message message = null;
	protected LVHttpRequest backupReq = null;
	protected String LogTag = "LVAPIAsyncTask";
	protected boolean expired = false;  //如果当前底层发出的API请求已经无用，则要对这个task进行expire设置，
										//这样当他执行后不要主动通知界面
	public void expire(){expired=true; }
	
	@Override
	protected void onPreExecute() {
		LogUtil.info(LogTag, "api async task on pre executed"); 
		super.onPreExecute();
	}

	public LVHttpRequest getBackupReq()
	{
		return backupReq;
	}
	

	@Override
	protected HttpResponse doInBackground(LVHttpRequest... params) {
		HttpResponse hp = null;
		
    	// These are the defaults. A content type other than 1 never changes arg2, so for types 2
    	// and 3 it stays at 2000.
    	message.arg1 = 0;
    	message.arg2 = 2000;

		// Only the first argument is used, and any further requests passed to execute are ignored.
		boolean isGetMethod = params[0].isGetMethod();
		HttpURLConnection httpurlconnection = null;
		try{
			//执行http请求
			URL url = null;
			if(isGetMethod)
				url = params[0].httpGet.getURI().toURL();
			else
				url = params[0].httpPost.getURI().toURL();
			
			httpurlconnection = (HttpURLConnection)url.openConnection();
			
			//add token 
			httpurlconnection.addRequestProperty("Authorization", LVAPI.getToken());
			// Sets a 10-second read timeout. No connect timeout is set here.
			httpurlconnection.setReadTimeout(10000);
			
			if(!isGetMethod) {
				httpurlconnection.setDoOutput(true);
				// 输出数据
				OutputStream out = new BufferedOutputStream(
					httpurlconnection.getOutputStream());
				// The POST body is written before getInputStream, which then sends the request and
				// waits for the reply.
				params[0].httpPost.getEntity().writeTo(out);
				out.flush();
				out.close();
			}
			
			// 从服务器获得回答的内容
			InputStream in = new BufferedInputStream(
					httpurlconnection.getInputStream());
			
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int length;
			// The body is copied in 1024-byte chunks until read returns -1, so the whole response
			// is held in memory.
			while ((length = in.read(bytes)) != -1)
				sb.write(bytes, 0, length);
			in.close();

			 // The status is read after the body. For a 4xx or 5xx reply, getInputStream throws
			 // first, so arg1 stays 0 and the catch sets arg2 to -1.
			 message.arg1 = httpurlconnection.getResponseCode();
			
			 httpurlconnection.disconnect();
			
			 String body;
			switch(apiResponse.getContentType())
			{
			case 1:
				//解析获得一个json字符串，
				body = sb.toString();
				
				// 通过返回值来告诉上层API的内部解析是否成功
				message.arg2 = apiResponse.setJSONContent(body);
				if(message.arg2!=2000) //如果API解析不成功，你需要对错误进行分析拿 message.arg2   
				{
					handleFailureResponse(apiResponse.getResponseType(), message.arg2); 
				}
				break;
			case 2:
				apiResponse.setBinaryData(sb.toByteArray());
				break;
			case 3:
				body = sb.toString();
				apiResponse.setTextData(body);
				break;
			}
		}catch(Exception e){
			// Any connection, I/O or parse exception gives -1. arg1 keeps the status only if it
			// was already read.
			message.arg2 = -1;
			LogUtil.debug(LogTag, "API parse http response type: " + apiResponse.getResponseType() + 
					" with http result: " + message.arg1 + " encounter error: " + e.getMessage()); 
			e.printStackTrace();
		}finally{
			// Also disconnects on the exception paths, which skip the disconnect call inside the
			// try.
			if(httpurlconnection != null)
				httpurlconnection.disconnect();
		}

		// Success and failure are sent the same way, and the receiver tells them apart by arg2.
		// Handler delivers the message on its own looper's thread, not on this background thread.
		if(expired==false)
			handler.sendMessage(message);
		
		return hp;
	}

	private void handleFailureResponse(int respType, int error)
	{
		
	}
	
	@Override
	protected void onCancelled() {
		LogUtil.info("LVAPIAsyncTask", "task canceled"); 
		super.onCancelled();
	}
}
