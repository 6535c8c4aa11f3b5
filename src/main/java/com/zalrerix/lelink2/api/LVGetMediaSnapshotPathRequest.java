/*
 * Builds a form-encoded POST to the TwinkleServer address at /v1/stream/extract_image. The body
 * names either a recorded file and time offset, or a live stream, depending on which arguments are
 * given.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVGetMediaSnapshotPathRequest extends LVHttpPostRequest {


	public LVGetMediaSnapshotPathRequest(String camera_id,String record_path,String extract_time,String stream_path) {
		String url = httpScheme + LVAPIConstant.TwinkleServer_Address + "/v1/stream/extract_image";
		try {
	        requestURI = new URI(url);
	    } catch (URISyntaxException e1) {
	        e1.printStackTrace();
	    }
		httpPost.setURI(requestURI);
		
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		// A non-null record_path selects the recorded-file form, which sends record_path and
		// extract_time and ignores stream_path. A null record_path sends only stream_path.
		// camera_id is always sent first.
		if (record_path!=null) {			
			formparams.add(new BasicNameValuePair("record_path",record_path));
			formparams.add(new BasicNameValuePair("extract_time", extract_time));
		}else {
			formparams.add(new BasicNameValuePair("stream_path", stream_path));
		}
		
		try {
			UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
	}
}
