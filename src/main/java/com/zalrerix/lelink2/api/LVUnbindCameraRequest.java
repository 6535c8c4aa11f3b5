/*
 * Builds a form-encoded POST that carries only camera_id to a relative unbind path.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVUnbindCameraRequest extends LVHttpPostRequest
{
	public LVUnbindCameraRequest(String camera_id)
	{
		String url = "/camera/unbind";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// The id is sent exactly as given; this constructor does no check on it.
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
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
