package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSendFeedbackRequest extends LVHttpPostRequest
{
	public LVSendFeedbackRequest(String content, String flag, String mobile, String type)
	{
		String url = "/suggest/submit";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("content", content));
		formparams.add(new BasicNameValuePair("flag", flag));
		// The mobile argument is sent under the key tel and type under types, so the caller's
		// names differ from the names on the wire.
		formparams.add(new BasicNameValuePair("tel", mobile));
		formparams.add(new BasicNameValuePair("types", type));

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
