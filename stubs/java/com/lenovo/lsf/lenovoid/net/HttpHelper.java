// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the account requests as URL-encoded forms over HttpURLConnection.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * URL-encodes alternating keys and values as key=value pairs joined by "&"; pairs whose value
     * is null are left out.
     */
    public static String buildQuery(String[] params) {
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public static HttpResponse2 postForm(ServerConfig config, String server, String path,
                                         String[] params, Map<String, String> headers) throws ServerException {
        return post(config, server + path, params, headers);
    }

    /**
     * Same request as postForm: the stand-in holds no signing key, so the form goes unsigned.
     */
    public static HttpResponse2 postSigned(ServerConfig config, String server, String path,
                                           String[] params, Map<String, String> headers) throws ServerException {
        return post(config, server + path, params, headers);
    }

    /**
     * 0 for a 200 answer, else the result code that the answer carries.
     */
    public static int toResultCode(HttpResponse2 resp) {
        return resp.statusCode == 200 ? 0 : ErrorParser.parseResultCode(resp);
    }

    /**
     * The error that the answer carries, or "USS-C0200" when it carries none.
     */
    public static String toErrorMessage(HttpResponse2 resp) {
        String error = ErrorParser.parseError(resp);
        return error == null ? "USS-C0200" : error;
    }

    private static HttpResponse2 post(ServerConfig config, String url, String[] params,
                                      Map<String, String> headers) throws ServerException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(buildQuery(params).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse2(status, in == null ? null : readAll(in));
        } catch (IOException e) {
            throw new ServerException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
    }
}
