/*
 * Builds a POST to /device/set/preset_cruise that sends one camera's cruise settings as UTF-8 form
 * fields on the inherited httpPost. All values are strings passed through without checks.
 */
package com.zalrerix.lelink2.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class OpenXunhangParamsRequest extends LVHttpPostRequest{
	public static int sequence = 0;

	public OpenXunhangParamsRequest( String id,String camera_id, String types,
			String cruise_type,String times,String cruise_switch, 
			String start_time,String end_time) {
		final String uri = "/device/set/preset_cruise";
		setURI(uri);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// TextUtils.isEmpty is true for both null and "", so either value leaves id out of the
		// body entirely rather than sending an empty id.
		if(!TextUtils.isEmpty(id)){
			formparams.add(new BasicNameValuePair("id", id));//新增不需要;修改删除需要
		}
		// Apart from id, every field below is always added in this order: with id "" the body
		// starts camera_id=…, while with id "5" it starts id=5&camera_id=….
		formparams.add(new BasicNameValuePair("camera_id", camera_id));//设备id
		formparams.add(new BasicNameValuePair("types", types));//巡航和预置点的标识1巡航2预置点
		formparams.add(new BasicNameValuePair("cruise_type", cruise_type));//巡航类型1固定巡航2选择巡航
		formparams.add(new BasicNameValuePair("times", times));
		formparams.add(new BasicNameValuePair("cruise_switch", cruise_switch));//开关1开启2关闭
		formparams.add(new BasicNameValuePair("start_time", start_time));//开始时间
		formparams.add(new BasicNameValuePair("end_time", end_time));//结束时间
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			this.httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
