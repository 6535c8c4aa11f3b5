package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSdCardStatusRespos extends LVHttpPostRequest {
	public LVSdCardStatusRespos(String version, String type) {
		String url = "/wxbuy/appleonline";
		setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("version", version));
		formparams.add(new BasicNameValuePair("type", type));

		try {
			// The pairs are encoded in the order they were added. Java always supports UTF-8, so
			// this catch is not reached in practice.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
