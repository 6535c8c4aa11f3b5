/*
 * Builds the POST for the preset_cruise send path, with camera_id, types and id as UTF-8 form
 * fields in the inherited postRequest body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SendPresetCruiseRequest extends BasePostRequest {
    /**
     * Static, so one value, starting at 0, is shared by every instance.
     */
    public static int typeCode = 0;
    public SendPresetCruiseRequest(String camera_id,String types,String id) {
        setPath("/device/send/preset_cruise");
        // 给postobj添加请求参数
        List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
        // Fields are encoded in the order they are added, for example camera_id=5&types=1&id=2.
        paramsPost.add(new BasicNameValuePair("camera_id",camera_id));
        paramsPost.add(new BasicNameValuePair("types", types));
        paramsPost.add(new BasicNameValuePair("id", id));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsPost, "UTF-8");
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
