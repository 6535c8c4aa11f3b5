/*
 * Builds a POST to /ad/link/click that records an ad click. The ad name and the types value are
 * sent as UTF-8 form fields on the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVBannerDetailStatisticsRequest extends  LVHttpPostRequest{

	public LVBannerDetailStatisticsRequest(String ad_name,String types) {
		String url = "/ad/link/click";
		this.setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Non-ASCII ad names are percent-encoded as UTF-8 bytes by the form entity.
		formparams.add(new BasicNameValuePair("ad_name",ad_name));
		formparams.add(new BasicNameValuePair("types", types));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");

			
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
