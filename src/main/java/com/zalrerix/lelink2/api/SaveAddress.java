/*
 * Builds a POST that either adds or edits an address, choosing both the path and the form fields
 * from the type argument.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SaveAddress extends BasePostRequest{

	public SaveAddress(String name,String tell,String area,String address, String is_default,String postcode,String id,int type){
		String path = "";
		List<NameValuePair> params = null;
		// Only type 1 adds: it posts to /wxbuy/addAddress and ignores id. Any other value, such as
		// 0 or 2, edits at /wxbuy/editAddress and sends id first, then the same six fields.
		if(type == 1) {
			path = "/wxbuy/addAddress";
		    params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("name",name));
		    params.add(new BasicNameValuePair("tell",tell));
		    // address is added before area, so the body order differs from the constructor's
		    // parameter order.
		    params.add(new BasicNameValuePair("address",address));
		    params.add(new BasicNameValuePair("area",area));
		    params.add(new BasicNameValuePair("is_default",is_default));
		    params.add(new BasicNameValuePair("postcode",postcode));
		} else {
			path = "/wxbuy/editAddress";
		    params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("id",id));
		    params.add(new BasicNameValuePair("name",name));
		    params.add(new BasicNameValuePair("tell",tell));
		    params.add(new BasicNameValuePair("address",address));
		    params.add(new BasicNameValuePair("area",area));
		    params.add(new BasicNameValuePair("is_default",is_default));
		    params.add(new BasicNameValuePair("postcode",postcode));
		}
		// Both branches assign path and a non-null params list, so the path and entity are set
		// from whichever branch ran.
		this.setPath(path);
		try {
			this.postRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
}
