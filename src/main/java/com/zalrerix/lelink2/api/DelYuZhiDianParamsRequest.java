/*
 * Builds a POST to /device/del/preset_cruise that deletes preset points. The form body holds one
 * id[] field for each given id, followed by camera_id and types. The body is UTF-8 encoded and
 * attached to the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除预置点
 */
public class DelYuZhiDianParamsRequest extends LVHttpPostRequest {
	public static int sequence=0; //操作的顺序
	public DelYuZhiDianParamsRequest(List<String> arr, String camera_id,String types) {
		String uri = "/device/del/preset_cruise";
		this.setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Each string becomes its own id[] pair, in list order. For ["3","7"] the body begins
		// id%5B%5D=3&id%5B%5D=7. An empty list sends no id field at all.
		for(String str: arr)
		{
			formparams.add(new BasicNameValuePair("id[]", str));
		}
		formparams.add(new BasicNameValuePair("camera_id", camera_id));
		formparams.add(new BasicNameValuePair("types", types));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
