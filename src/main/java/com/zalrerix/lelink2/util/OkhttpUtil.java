/*
 * Sends a form POST through OkHttpUtils, with the map as form fields and token, Cookie,
 * Authorization and x-lenovows-token headers taken from LVAPI. The response goes to the given
 * StringCallback.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;

import com.zalrerix.lelink2.api.LVAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

public class OkhttpUtil {
    public static void executePost(final Context mContext, Map<String, String> map, String requestURL, final StringCallback mStringCallBack) {

        // Three of the four headers carry the same LVAPI token value.
        Map<String, String> header = new HashMap<>();
        header.put("token", LVAPI.getToken());
        header.put("Cookie", LVAPI.getCookie());//添加cookie
        header.put("Authorization", LVAPI.getToken());
        header.put("x-lenovows-token", LVAPI.getToken());

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(requestURL);
        postFormBuilder.params(map)
                .headers(header)
                .build()
                .execute(mStringCallBack);
    }

}
