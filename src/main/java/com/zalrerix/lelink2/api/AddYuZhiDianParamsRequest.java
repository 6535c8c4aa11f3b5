/*
 * Builds a POST to /device/set/preset_cruise that adds a preset point. The camera id and the types
 * value go into a UTF-8 form body, which is attached to the inherited httpPost. The path is passed
 * to setURI on its own, without a server address.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加预置点  巡航参数和发送添加命令
 */
public class AddYuZhiDianParamsRequest extends LVHttpPostRequest {
	public static int sequence=0; //操作的顺序
	public AddYuZhiDianParamsRequest(String camera_id,String types) {
		String uri = "/device/set/preset_cruise";
		this.setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("camera_id", camera_id));
		formparams.add(new BasicNameValuePair("types", types));
		try {
			// The fields are encoded in the order they were added, e.g. camera_id=c1&types=2.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported as unsupported, the stack trace is printed and this constructor
			// sets no entity.
			e.printStackTrace();
		}
	}
}
