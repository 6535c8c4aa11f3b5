/*
 * Builds a form-encoded POST that renames a camera, sending camera_name and then camera_id to a
 * relative path.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSettingCameraName extends LVHttpPostRequest
{
	public LVSettingCameraName(String camera_id, String camera_name)
	{
		String url = "/camera/setting_name";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("camera_name", camera_name));
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		try
		{
			// The body keeps the order of formparams. UTF-8 lets a name outside ASCII be
			// percent-encoded without loss.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
