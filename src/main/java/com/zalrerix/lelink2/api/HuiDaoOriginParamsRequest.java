/*
 * Builds a POST to /device/reset/preset_cruise that resets the return point. Its only form field
 * is the camera id, which is UTF-8 encoded and attached to the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 回到点重设置
 */
public class HuiDaoOriginParamsRequest extends LVHttpPostRequest {
	public static int sequence=0; //操作的顺序
	public HuiDaoOriginParamsRequest( String camera_id) {
		String uri = "/device/reset/preset_cruise";
		this.setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// If camera_id is null, URLEncodedUtils writes the bare name camera_id with no "=" sign.
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
