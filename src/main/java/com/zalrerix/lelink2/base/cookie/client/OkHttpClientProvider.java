package com.zalrerix.lelink2.base.cookie.client;

import com.zalrerix.lelink2.base.cookie.CookieInterceptor;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client for image loads: each request carries the saved session cookies.
 */
public class OkHttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new CookieInterceptor()).build();
        }
        return client;
    }
}
