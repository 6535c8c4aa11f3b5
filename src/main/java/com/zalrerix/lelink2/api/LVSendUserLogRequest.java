package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSendUserLogRequest extends LVHttpPostRequest
{
	public LVSendUserLogRequest(String camera_id, String status, String start_time_or_post_info, String see)
	{
		String url = "/user/user_log";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		formparams.add(new BasicNameValuePair("status", status));
		// status must not be null, or this call throws. For "1" the value goes out as start_time
		// and for "2" as post_info. For any other status the value is dropped, and only camera_id,
		// status and see are sent.
		if (status.equalsIgnoreCase("1"))
			formparams.add(new BasicNameValuePair("start_time", start_time_or_post_info));
		else if (status.equalsIgnoreCase("2"))
			formparams.add(new BasicNameValuePair("post_info", start_time_or_post_info));
		formparams.add(new BasicNameValuePair("see", see));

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
