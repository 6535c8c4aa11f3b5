/*
 * OkHttp interceptor that reads the saved cookie set and adds each string to the outgoing request
 * as its own Cookie header. It then passes the rebuilt request down the chain and returns the
 * response unchanged.
 */
package com.zalrerix.lelink2.base.cookie;

import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Add cookies from SettingsPrefs to HTTP header.
        Request.Builder builder = chain.request().newBuilder();
        // The empty default means no Cookie headers are added when the preference is absent. The
        // raw double cast is needed to treat the stored set as strings.
        HashSet<String> cookies = (HashSet<String>) (HashSet) SettingsPrefs.getStringSet2("pref_cookies_set", new HashSet<String>());
        for (String cookie : cookies) {
            builder.addHeader("Cookie", cookie);
            // Only the header name is logged, never the cookie value.
            LogUtil.verbose("OkHttp", "Adding Header: Cookie");
        }
        Response originalResponse = chain.proceed(builder.build());

        return originalResponse;
    }
}
