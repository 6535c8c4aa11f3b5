/*
 * Builds a form POST to a full URL supplied by the caller rather than a path, carrying five
 * sendPack-prefixed fields encoded as UTF-8.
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

public class SendPackRequest extends BasePostRequest {

    public SendPackRequest(String uriStr,String shtUserid,String telPhone,String openid,String nickname,String headimgurl){
        try {
            // If uriStr does not parse, the error is only printed and setURI is still called with
            // whatever uri held before.
            uri=new URI(uriStr);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        postRequest.setURI(uri);
        // 给postobj添加请求参数
        List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
        // The server receives keys such as sendPack.telPhone. Values are URL-encoded, so a
        // headimgurl containing '&' or '/' arrives intact.
        paramsPost.add(new BasicNameValuePair("sendPack.shtUserid", shtUserid));
        paramsPost.add(new BasicNameValuePair("sendPack.telPhone", telPhone));
        paramsPost.add(new BasicNameValuePair("sendPack.openid", openid));
        paramsPost.add(new BasicNameValuePair("sendPack.nickname", nickname));
        paramsPost.add(new BasicNameValuePair("sendPack.headimgurl", headimgurl));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsPost, "UTF-8");
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
