/*
 * Builds a form-encoded POST that sends a captcha and a switch value to a relative user protection
 * path.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVUserProtectionRequest extends LVHttpPostRequest
{
	public LVUserProtectionRequest(String captcha, String sSwitch)
	{
		String url = "/user/user_protection";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("captcha", captcha));
		// The sSwitch argument is sent under the key switch, which is a Java keyword and cannot
		// serve as a parameter name.
		formparams.add(new BasicNameValuePair("switch", sSwitch));

		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
