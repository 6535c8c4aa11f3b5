/*
 * Builds the POST for the preset_cruise reset path, sending camera_id as a UTF-8 form field in the
 * inherited postRequest body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ResetPresetCruiseRequest extends BasePostRequest {
    /**
     * Static, so one value, starting at 0, is shared by every instance.
     */
    public static int typeCode = 0;
    public ResetPresetCruiseRequest(String camera_id) {
        setPath("/device/reset/preset_cruise");
        // 给postobj添加请求参数
        List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
        paramsPost.add(new BasicNameValuePair("camera_id",camera_id));

        try {
            // If the charset were rejected, the exception is only printed and the request keeps no
            // body.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsPost, "UTF-8");
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }
}
