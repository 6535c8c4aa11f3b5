/*
 * Builds a form-encoded POST to a device found by its local address on port 8080, with the
 * formatblock and operate fields as the body. The URI and body end up in the inherited requestURI
 * and httpPost fields.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LVGetFomattingTFRequest extends LVHttpPostRequest {

	public LVGetFomattingTFRequest(String localip,String formatblock,String operate,String reservation) {
		// All steps share one try block, so any exception prints a trace and leaves httpPost
		// without the URI or body set after the failing step.
		try {
			String uri = ":8080/format/tfcard";
			httpPost = new HttpPost();
			
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();			
			formparams.add(new BasicNameValuePair("formatblock", formatblock));
			formparams.add(new BasicNameValuePair("operate", operate));
			
			String data = "{formatblock:true,operate:format}";
			new JSONObject(data); 
		
			String baseURI = httpScheme + localip;
			requestURI = new URI((baseURI + uri));

			httpPost.setURI(requestURI); 

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
