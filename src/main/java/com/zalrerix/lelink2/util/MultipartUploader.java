/*
 * Sends a multipart/form-data POST with text fields and one image file on a background thread,
 * then reports the server's JSON verdict to LVZebraPlayerActivity.mainHandler. The request body is
 * written by hand: one part per entry of rawParams, then the file part, then the closing
 * delimiter, all split by the shared boundary. The session cookie comes from ApiClient, so the
 * upload reuses the app's login state. Only a 200 reply whose body parses as JSON produces a
 * handler message; every other outcome is only logged or printed.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.BasePostRequest;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 上传
 * 
 */
public class MultipartUploader
{
    /**
     * Shared with BasePostRequest; the same value must appear in the Content-Type header and in
     * every part delimiter, or the server cannot split the body.
     */
    private static final String boundary = BasePostRequest.MULTIPART_BOUNDARY;

    /**
     * Returns at once after starting a new thread per call; the caller gets no return value, and
     * the only result is a message with what 4 posted to the player activity's handler.
     */
    public static void upload(final Context mCon, final Map<String, String> rawParams, final File file, final String url, final int what)
    {
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {

                Message msg = new Message();
                msg.what = what; // 消息标记
                msg.arg1 = 0;
                msg.arg2 = 2000;

                try
                {
                    /**
                     * 创建http链接
                     */
                    URL resourceUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) resourceUrl.openConnection();

                    // 1000 * 100000 is 100,000,000 ms, about 27.8 hours, for both the connect and
                    // read timeouts.
                    conn.setReadTimeout(1000 * 100000);
                    conn.setConnectTimeout(1000 * 100000);

                    /**
                     * 设置Http的变量
                     */
                    conn.setDoInput(true);
                    // Needed before getOutputStream can be used to write the request body.
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Connection", "keep-alive");
                    // Sends the cookie held by ApiClient so the server sees the same session as
                    // other API calls.
                    conn.setRequestProperty("Cookie", ApiClient.getCookie());
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                    // With a null file nothing is sent and no message reaches the handler; only a
                    // log line is written.
                    if (file != null)
                    {
                        /**
                         * 请求普通信息
                         */
                        OutputStream os = conn.getOutputStream();
                        DataOutputStream dos = new DataOutputStream(os);

                        Set<String> keySet = rawParams.keySet();

                        // Each field becomes its own part: delimiter line, Content-Disposition
                        // header, blank line, value, CRLF. Text goes through getBytes(), so the
                        // platform default charset is used.
                        for (String key : keySet)
                        {
                            /**
                             * 请求参数部分
                             */
                            StringBuffer params = new StringBuffer();
                            params.append("--").append(boundary).append("\r\n");
                            params.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                            params.append("\r\n").append(rawParams.get(key)).append("\r\n");

                            byte[] paramstr = params.toString().getBytes();
                            dos.write(paramstr);

                        }

                        // The file part always uses the field name "imagefile" and declares
                        // image/png, whatever the file's real type.
                        StringBuffer filestream = new StringBuffer();

                        filestream.append("--").append(boundary).append("\r\n");
                        filestream.append("Content-Disposition: form-data; name=\"imagefile\"; " + "filename=\"" + file.getName() + "\"").append("\r\n");
                        filestream.append("Content-Type: image/png").append("\r\n");
                        filestream.append("\r\n");
                        byte[] fileformstr = filestream.toString().getBytes();
                        dos.write(fileformstr);

                        InputStream is = new FileInputStream(file);
                        try
                        {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // Streams the file in 1 KB chunks so it is never held in memory whole;
                            // the finally block closes the file even if a write fails.
                            while ((len = is.read(buffer)) != -1)
                            {
                                dos.write(buffer, 0, len);

                            }
                        }
                        finally
                        {
                            is.close();
                        }

                        // The CRLF ends the file body, and the delimiter with a trailing "--"
                        // marks the last part.
                        dos.write("\r\n".getBytes());
                        byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
                        dos.write(end_data);
                        dos.flush();
                        /**
                         * 获取响应码 200=成功
                         */
                        int res = conn.getResponseCode();

                        Log.e("uploadFile", "response code:" + res);
                        StringBuffer readBuffer = new StringBuffer();
                        BufferedReader in = null;

                        try
                        {
                            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String inputLine = "";
                            while ((inputLine = in.readLine()) != null)
                            {
                                // readLine drops line breaks, so the reply is joined into one
                                // string; this is harmless for JSON.
                                readBuffer.append(inputLine);
                            }
                        }
                        finally
                        {
                            if (in != null)
                            {
                                in.close();
                            }
                            conn.disconnect();
                        }

                        if (res == 200)
                        {
                            try
                            {
                                Log.e("===", readBuffer.toString());
                                JSONObject result = new JSONObject(readBuffer.toString());

                                // optInt gives 0 when "result_code" is missing or not numeric, so
                                // such replies take the else branch; there optString gives an
                                // empty string if "msg" is absent.
                                if (result.optInt("result_code") == 2000)
                                {
                                    // Both branches use what 4 and differ only in the text in obj:
                                    // a fixed success string or the server's message.
                                    Message m = LVZebraPlayerActivity.mainHandler.obtainMessage();
                                    m.what = 4;
                                    m.obj = "添加预置点成功";
                                    m.sendToTarget();
                                }
                                else
                                {
                                    Message m = LVZebraPlayerActivity.mainHandler.obtainMessage();
                                    m.what = 4;
                                    m.obj = result.optString("msg");
                                    m.sendToTarget();
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }

                    }
                    else
                    {
                        Log.e("========", "file not found");
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        };

        Thread t = new Thread(r);
        t.start();
        return;

    }
}
