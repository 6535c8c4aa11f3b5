/*
 * Builds a request to /user/register/oversea/mobile/captcha whose five values are carried in the
 * path's query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class OverseaMobileCaptcha extends BasePostRequest{

	public OverseaMobileCaptcha(String mobile,String captcha_type,String code,String mtype,String server_time){
		String path="/user/register/oversea/mobile/captcha";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile",mobile));
		params.add(new BasicNameValuePair("captcha_type",captcha_type));
		params.add(new BasicNameValuePair("code",code));
		params.add(new BasicNameValuePair("mtype",mtype));
		params.add(new BasicNameValuePair("server_time",server_time));
		// Unlike the form-body classes here, this sets no entity on postRequest. mobile,
		// captcha_type, code, mtype and server_time appear only in the query string appended here,
		// in that order.
		String paramStr = URLEncodedUtils.format(params, HTTP.UTF_8);
		this.setPath(path + "?" + paramStr);
	}
	
}
