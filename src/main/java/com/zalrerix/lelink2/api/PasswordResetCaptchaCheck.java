/*
 * Builds a POST to /user/password/reset/captcha/check whose UTF-8 form body holds username and
 * captcha, in that order.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PasswordResetCaptchaCheck extends BasePostRequest{

    public PasswordResetCaptchaCheck(String username,String captcha){
        this.setPath("/user/password/reset/captcha/check");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username",username));
        params.add(new BasicNameValuePair("captcha",captcha));
        try {
            // On an encoding failure, only a stack trace is printed and no entity is set. Nothing
            // is thrown.
            this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
