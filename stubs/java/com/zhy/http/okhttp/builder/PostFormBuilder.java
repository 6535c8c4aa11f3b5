// Stand-in for okhttputils' PostFormBuilder (not served): gathers the URL, form params and headers of a POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostFormBuilder {

    private String mUrl;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        mParams = params;
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
        }
        Headers.Builder headers = new Headers.Builder();
        if (mHeaders != null) {
            for (Map.Entry<String, String> e : mHeaders.entrySet()) {
                headers.add(e.getKey(), e.getValue());
            }
        }
        // A null url fails here inside okhttp's Request.Builder, whereas the library's own request
        // check throws IllegalArgumentException first.
        return new RequestCall(new Request.Builder().url(mUrl).headers(headers.build()).post(body.build()).build());
    }
}
