/*
 * Performs one GET or POST on its own thread with HttpURLConnection and reports the outcome by
 * sending a Message to a Handler. The URI and an optional device-id header come from the Apache
 * HttpClient request held by req. The response object supplies the Message's what code and decides
 * whether the body is stored as JSON, raw bytes or text. The caller constructs the thread with a
 * Handler, request and response, then starts it. setStop may be called from another thread to
 * suppress the reply, but it never interrupts the network call itself.
 */
package com.zalrerix.lelink2.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVHttpRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

/**
 * 处理Get/Post请求，结果通过Handler发送
 */
public class NetWorkThread extends Thread {

    private Handler apiHandler;
    private LVHttpRequest req;
    private LVHttpResponse resp;

    /**
     * Volatile so a setStop call from another thread is seen when run checks it just before
     * sending; it is read only there, so it cancels the reply, not the transfer.
     */
    private volatile boolean isStop = false;

    public NetWorkThread(Handler h, LVHttpRequest req, LVHttpResponse resp) {
        this.apiHandler = h;
        this.req = req;
        this.resp = resp;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    @Override
    public void run() {
        super.run();
        try {

            // Defaults stand when nothing overwrites them: arg1 0 and arg2 2000. arg1 later
            // becomes the HTTP status, or -10000 on any exception, and arg2 becomes -1 for an
            // empty body or a failure, or the value returned by setJSONContent.
            Message message = new Message();
            message.what = resp.getResponseType();
            message.obj = resp;
            message.arg1 = 0;
            message.arg2 = 2000;
            boolean isGetMethod = req.isGetMethod();

            boolean is404 = false;
            HttpURLConnection httpurlconnection = null;
            InputStream in = null;
            try {
                URL url;
                if (isGetMethod) {
                    url = req.httpGet.getURI().toURL();
                } else {
                    url = req.httpPost.getURI().toURL();
                }
                //通过HttpURLConnection打开连接
                httpurlconnection = (HttpURLConnection) url
                        .openConnection();
                httpurlconnection.setDefaultUseCaches(false);
                httpurlconnection.setUseCaches(false);
                //得到输入流
                httpurlconnection.setDoInput(true);
                // Both headers carry the same LVAPI token; only the device-id header is copied
                // from the Apache request, so any other headers set on it are not sent.
                httpurlconnection.addRequestProperty("Authorization", LVAPI.getToken());//添加token
                httpurlconnection.addRequestProperty("x-lenovows-token", LVAPI.getToken());
                if (!isGetMethod) {
                    Header h = req.httpPost.getFirstHeader("x-lenovows-device-id");
                    if (h != null) {
                        httpurlconnection.addRequestProperty("x-lenovows-device-id", h.getValue());
                    }
                } else {
                    Header hh = req.httpGet.getFirstHeader("x-lenovows-device-id");
                    if (hh != null) {
                        httpurlconnection.addRequestProperty("x-lenovows-device-id", hh.getValue());
                    }
                }
                //设置Get或Post method
                httpurlconnection.setRequestMethod(isGetMethod ? "GET" : "POST");
                // Both timeouts are 60000 ms, so an unresponsive server can hold this thread for
                // about a minute in each phase.
                httpurlconnection.setReadTimeout(60000);
                httpurlconnection.setConnectTimeout(60000);
                if (!isGetMethod) {
                    httpurlconnection.setDoOutput(true);
                    //写请求数据流
                    OutputStream out = new BufferedOutputStream(httpurlconnection.getOutputStream());
                    req.httpPost.getEntity().writeTo(out);
                }
                // Read before getInputStream because HttpURLConnection throws
                // FileNotFoundException from getInputStream on a 404; with the flag already true,
                // the catch path still skips the callback, while other error statuses that throw
                // there end in the catch and are reported with arg1 -10000.
                is404 = httpurlconnection.getResponseCode() == 404;
                in = new BufferedInputStream(httpurlconnection.getInputStream());
                //获取返回代码
                message.arg1 = httpurlconnection.getResponseCode();
                is404 = message.arg1 == 404;
                httpurlconnection.getHeaderFields();
                StringBuilder sb = null;
                ByteArrayOutputStream bos = null;
                // Content type 2 keeps the raw bytes; every other type decodes the body into a
                // String with the platform default charset, even when the switch below then
                // ignores it.
                if (resp.getContentType() == 2) {
                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } else {
                    sb = new StringBuilder();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    while ((len = in.read(buffer)) != -1) {
                        text.write(buffer, 0, len);
                    }
                    sb.append(new String(text.toByteArray()));
                }
                //关闭连接
                httpurlconnection.disconnect();
                // Example: type 1 with body {"a":1} sets arg2 to whatever setJSONContent returns;
                // an empty body gives -1; if setJSONContent throws, arg2 keeps the default 2000.
                if (resp.getContentType() == 1) {
                    String s = sb.toString();
                    if (s.length() == 0) {//连接正常，但返回空。
                        message.arg2 = -1;
                    } else {
                        try {
                            message.arg2 = resp.setJSONContent(s);
                        } catch (Exception e) {
                            Log.e("----", "sdf");
                            e.printStackTrace();
                        }
                    }
                } else if (resp.getContentType() == 2) {
                    resp.setBinaryData(bos.toByteArray());
                } else if (resp.getContentType() == 3) {
                    String s = sb.toString();
                    resp.setTextData(s);
                }
            } catch (Exception e) {
                // Any failure overwrites both arguments, including a status already stored in arg1
                // before the exception.
                message.arg2 = -1;
                message.arg1 = -10000;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                // Runs on both paths so the connection is released even when an exception skipped
                // the earlier disconnect.
                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                }
            }
            // 404时不回调
            if (!isStop && apiHandler != null && !is404) {
                // Delivered through the Handler, so the receiver runs on the Handler's Looper
                // thread rather than this one.
                apiHandler.sendMessage(message);
            }
        } catch (Exception e) {//不去理。
            // Catches failures outside the request block, for example a null resp or req while the
            // Message is being built; nothing is sent in that case.
            e.printStackTrace();
            LogUtil.error("\u7f51\u8def\u8bf7\u6c42\u7ebf\u7a0b\u5173\u95ed\u7b49", "\u7f51\u8def\u8bf7\u6c42\u7ebf\u7a0b\u5173\u95ed\u7b49");
        }
    }

}
