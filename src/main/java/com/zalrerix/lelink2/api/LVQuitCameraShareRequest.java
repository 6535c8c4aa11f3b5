/*
 * Builds a form POST that takes the current user out of sharing for the given camera, sending
 * camera_id as a UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVQuitCameraShareRequest extends LVHttpPostRequest {
    public LVQuitCameraShareRequest(String camera_id) {
        String url = "/shareops/quit";

        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("camera_id", camera_id));

        try {
            // UTF-8 is always supported, so the catch is not expected to run in practice.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
    }
}
