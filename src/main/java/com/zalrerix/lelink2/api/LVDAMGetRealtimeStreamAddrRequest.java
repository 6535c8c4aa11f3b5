/*
 * Builds a form-encoded POST that asks the shadow server to set up a live stream for one device.
 * It sends the device id, ss_ip and bit_rate, plus a fixed user_agent of android. Unlike the
 * relative-path requests, it builds the absolute URL itself and sets it on httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVDAMGetRealtimeStreamAddrRequest extends LVHttpPostRequest {

    public LVDAMGetRealtimeStreamAddrRequest(String device_id, String ss_ip, String bit_rate) {
        String url = "https://" + LVAPIConstant.ShadowServer_Address + ":443/stream/live/init";
        try {
            requestURI = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpPost.setURI(requestURI);

        httpPost.setHeader("Authorization", LVAPI.getToken());
        // The device id goes out twice: in this header and again as the device_id form field
        // below.
        httpPost.setHeader("x-lenovows-device-id", device_id);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("device_id", device_id));
        formparams.add(new BasicNameValuePair("ss_ip", ss_ip));
        formparams.add(new BasicNameValuePair("bit_rate", bit_rate));
        formparams.add(new BasicNameValuePair("user_agent", "android"));
        UrlEncodedFormEntity entity;
        try {
            // The entity is attached only if UTF-8 encoding succeeds; otherwise the stack trace is
            // printed and the POST is left without a body.
            entity = new UrlEncodedFormEntity(formparams,
                    HTTP.UTF_8);
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
