/*
 * Builds a POST to /device/send/preset_cruise with camera_id, types and id as UTF-8 form fields on
 * the inherited httpPost.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ReturnToYuZhiDianParamsRequest extends LVHttpPostRequest{
	public static int sequence = 0;

	/**
	 * 
	 * @param camera_id 设备id
	 * @param types 设置类型2预置点3删除预置点
	 * @param id 预置点号，在删除预置点的时候需要
	 */
	public ReturnToYuZhiDianParamsRequest( String camera_id, String types, String id) {
		final String uri = "/device/send/preset_cruise";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		
		formparams.add(new BasicNameValuePair("camera_id", camera_id));//设备id
		formparams.add(new BasicNameValuePair("types", types));//设置类型2预置点3删除预置点
		// Unlike the set request, id is added unconditionally, so an empty id still appears and
		// the body ends in &id=.
		formparams.add(new BasicNameValuePair("id", id));//预置点号
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
