/*
 * Builds a form POST that declines a share invitation for the given camera, sending camera_id as a
 * UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVRejectCameraShareRequest extends LVHttpPostRequest {
    public LVRejectCameraShareRequest(String camera_id) {
        String url = "/shareops/decline";

        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("camera_id", camera_id));

        try {
            // UTF-8 is always supported, so the catch branch is not expected to run in practice.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
    }
}
