/*
 * Builds a form-encoded POST that sends a user id and a whole array of camera alarm settings to a
 * relative path.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class LVSetCamerasAlarmSettingRequest extends LVHttpPostRequest
{

	public LVSetCamerasAlarmSettingRequest(String user_id, JSONArray setInfo)
	{
		String url = "/camera/setCameraSetInfo";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("user_id", user_id));
		// The array is serialised to its JSON text and sent as one form field. A null setInfo
		// throws at this point.
		formparams.add(new BasicNameValuePair("setInfo", setInfo.toString()));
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
