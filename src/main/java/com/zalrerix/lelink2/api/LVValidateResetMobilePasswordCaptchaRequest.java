/*
 * Builds a form-encoded POST that checks a password-reset captcha for a mobile number at a
 * relative path.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVValidateResetMobilePasswordCaptchaRequest extends LVHttpPostRequest
{
	public LVValidateResetMobilePasswordCaptchaRequest(String mobile,
			String captcha)
	{
		String url = "/user/password/reset/captcha/check";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// The mobile argument goes out under the key username, so the number fills the username
		// field of the body.
		formparams.add(new BasicNameValuePair("username", mobile));
		formparams.add(new BasicNameValuePair("captcha", captcha));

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
