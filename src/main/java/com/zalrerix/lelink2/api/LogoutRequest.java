/*
 * Sends a form POST to /user/logout whose body is built from an empty list, so it carries an empty
 * UTF-8 form entity. setPath comes first because it needs the HttpPost created by the base
 * constructor.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

public class LogoutRequest extends BasePostRequest {
    public LogoutRequest() {
        String path = "/user/logout";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
