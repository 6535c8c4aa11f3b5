/*
 * Builds a GET to /user/register/mobile/captcha whose four arguments travel as a form-encoded
 * query string.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class MobileCaptcha extends BaseGetRequest{

	public MobileCaptcha(String mobile,String captcha_type,String mtype,String server_time) {
		String path="/user/register/mobile/captcha";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile",mobile));
		params.add(new BasicNameValuePair("captcha_type",captcha_type));
		params.add(new BasicNameValuePair("mtype",mtype));
		params.add(new BasicNameValuePair("server_time",server_time));
		// format joins the pairs with '&' in add order and escapes each value. For example, a
		// space in server_time becomes '+' in the path.
		String paramStr = URLEncodedUtils.format(params, HTTP.UTF_8);
		this.setPath(path + "?" + paramStr);
	}
	
}
