/*
 * Builds a form-encoded POST with a single content field. It shares its path with
 * LVSendFeedbackRequest, which also sends flag, tel and types.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSumbitFeedbackRequest extends LVHttpPostRequest
{
	public LVSumbitFeedbackRequest(String content)
	{
		String url = "/suggest/submit";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("content", content));
		try
		{
			// Java always provides UTF-8, so the catch below is not expected to run.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
