/*
 * Sends a form POST to /user/password/modify with two fields, c_password and then password, UTF-8
 * form-encoded. For example, c_password a and password b give the body c_password=a&password=b.
 * Both arguments are Strings, so swapping them still compiles. An encoding failure is printed and
 * leaves the body unset.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PasswordModifyRequest extends BasePostRequest {
    public PasswordModifyRequest(String c_password, String password) {
        String path = "/user/password/modify";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c_password", c_password));
        nameValuePairs.add(new BasicNameValuePair("password", password));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
