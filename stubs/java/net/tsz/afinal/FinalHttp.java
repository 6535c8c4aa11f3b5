// Stand-in for afinal's FinalHttp (not served): GETs a URL on a background thread and calls back on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private static final int TIMEOUT = 10 * 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public <T> void get(final String url, final AjaxCallBack<T> callBack) {
        // Each request runs on a new thread and never calls onStart, which afinal's AjaxCallBack
        // receives before its request begins.
        new Thread() {
            @Override
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new IOException(conn.getResponseMessage());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final String body = out.toString("UTF-8");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess((T) body);
                        }
                    });
                } catch (final Exception e) {
                    final int errorNo = code;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, errorNo, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }
}
