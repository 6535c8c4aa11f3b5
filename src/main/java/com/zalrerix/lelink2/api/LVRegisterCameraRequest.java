/*
 * Builds a form POST that binds a camera to the account, sending its MAC address and display name
 * as a UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVRegisterCameraRequest extends LVHttpPostRequest {
	public LVRegisterCameraRequest(String mac, String name) {
        String url = "/camera/bind";

        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("mac", mac));
        // The name argument is sent under the key camera_name.
        formparams.add(new BasicNameValuePair("camera_name", name));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
    }
}
