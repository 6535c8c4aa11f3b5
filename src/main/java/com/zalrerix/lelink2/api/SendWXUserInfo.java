/*
 * Posts a user's WeChat profile fields to a caller-supplied absolute URL, setting the URI on
 * httpPost directly rather than through setURI. The five values go in as UTF-8 form fields whose
 * names carry a "sendPack." prefix.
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

public class SendWXUserInfo extends LVHttpPostRequest {
	
	public SendWXUserInfo(String url,
			String user_id, String telPhone,
			String openid,String nickname,String headimgurl) {
		
		
		try {
			// If url does not parse, the stack trace is printed and requestURI keeps its prior
			// value, which the next line then sets on httpPost.
			requestURI = new URI(url);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		httpPost.setURI(requestURI);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		
		// Argument user_id maps to the field sendPack.shtUserid, while the other four keep their
		// argument names after the prefix, for example openid becomes sendPack.openid.
		formparams.add(new BasicNameValuePair("sendPack.shtUserid", user_id));
		formparams.add(new BasicNameValuePair("sendPack.telPhone", telPhone));
		formparams.add(new BasicNameValuePair("sendPack.openid", openid));
		formparams.add(new BasicNameValuePair("sendPack.nickname", nickname));
		formparams.add(new BasicNameValuePair("sendPack.headimgurl", headimgurl));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
