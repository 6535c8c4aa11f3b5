/*
 * Builds a form-encoded POST that either adds or edits a delivery address, choosing the path and
 * the fields from type. Both branches send the same six address fields in the same order. Only the
 * edit branch also sends id, and it places id first.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVWXAddConsigneesAddrRequest extends LVHttpPostRequest
{

	public LVWXAddConsigneesAddrRequest(String name, String tell, String area, String address, String is_default,
			String postcode, String id, int type)
	{
		String url;
		List<NameValuePair> formparams;
		// Only type 1 adds an address. Type 1 posts to /wxbuy/addAddress and ignores id. Type 0,
		// type 2 or any other value posts to /wxbuy/editAddress and includes id.
		if (type == 1)
		{
			url = "/wxbuy/addAddress";
			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("name", name));
			formparams.add(new BasicNameValuePair("tell", tell));
			formparams.add(new BasicNameValuePair("address", address));
			formparams.add(new BasicNameValuePair("area", area));
			formparams.add(new BasicNameValuePair("is_default", is_default));
			formparams.add(new BasicNameValuePair("postcode", postcode));
		}
		else
		{
			url = "/wxbuy/editAddress";
			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("id", id));
			formparams.add(new BasicNameValuePair("name", name));
			formparams.add(new BasicNameValuePair("tell", tell));
			formparams.add(new BasicNameValuePair("address", address));
			formparams.add(new BasicNameValuePair("area", area));
			formparams.add(new BasicNameValuePair("is_default", is_default));
			formparams.add(new BasicNameValuePair("postcode", postcode));
		}
		// setURI runs after the branch because the path is known only once type has been checked.
		setURI(url);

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
