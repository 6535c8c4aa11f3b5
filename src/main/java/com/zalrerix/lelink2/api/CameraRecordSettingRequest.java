/*
 * Builds POSTs to /camera/setting_record, each sending camera_id plus some subset of recording,
 * LED, microphone, speaker and storage settings as a UTF-8 form body. Both multi-field
 * constructors delegate to setRecordSettings, which adds a field only when it is non-empty and
 * ties related fields together. The three-argument constructor sends one caller-named key instead.
 * The no-argument constructor sets nothing, so one of the two setters must run before the request
 * is sent; each setter builds and sets a fresh body.
 */
package com.zalrerix.lelink2.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraRecordSettingRequest extends BasePostRequest {
	
	/**
	 * Leaves path and body unset; call setRecordSettings or setCameraNameAndType before sending.
	 */
	public CameraRecordSettingRequest(){
	}
	
	/**
	 * camera_id is always added; every other argument is skipped when null or "", since
	 * TextUtils.isEmpty treats both as empty.
	 */
	public void setRecordSettings(String camera_id,String camera_name,String status_record,String motion_record,String start_time,String end_time,String setInfo,String frequency_level,String rotinf,String status_led,String micsw,String speakervol,String local_storage_type){
		
		setPath("/camera/setting_record");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", camera_id));
		if(!TextUtils.isEmpty(camera_name)){
			params.add(new BasicNameValuePair("camera_name", camera_name));
		}
		if(!TextUtils.isEmpty(status_record)){
			// status_record goes out under the key "status".
			params.add(new BasicNameValuePair("status", status_record));
		}
		if(!TextUtils.isEmpty(local_storage_type)){
			params.add(new BasicNameValuePair("local_storage_type", local_storage_type));
		}
		// The motion fields are all-or-nothing: with motion_record "1", start_time "08:00" and
		// end_time "", none of the three is sent.
		if(!TextUtils.isEmpty(motion_record) && !TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)){
		    params.add(new BasicNameValuePair("motion_record", motion_record));
		    params.add(new BasicNameValuePair("start_time", start_time));
		    params.add(new BasicNameValuePair("end_time", end_time));
		}
		// setInfo and frequency_level are likewise sent only as a pair.
		if(!TextUtils.isEmpty(setInfo) && !TextUtils.isEmpty(frequency_level)){
			params.add(new BasicNameValuePair("setInfo", setInfo));
			params.add(new BasicNameValuePair("frequency_level", frequency_level));
		}		
		if(!TextUtils.isEmpty(rotinf)){
			params.add(new BasicNameValuePair("rotinf", rotinf));
		}
		if(!TextUtils.isEmpty(status_led)){
			params.add(new BasicNameValuePair("status_led", status_led));
		}
		if(!TextUtils.isEmpty(micsw)){
			params.add(new BasicNameValuePair("micsw", micsw));
		}
		if(!TextUtils.isEmpty(speakervol)){
			params.add(new BasicNameValuePair("speakervol", speakervol));
		}

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends camera_id plus whichever of camera_name and cameraType is non-empty, to the same path
	 * as the recording settings.
	 */
	public void setCameraNameAndType(String camera_id,String camera_name,String cameraType) {
		setPath("/camera/setting_record");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", camera_id));
		
		if(!TextUtils.isEmpty(camera_name)){
			params.add(new BasicNameValuePair("camera_name", camera_name));
		}
		if(!TextUtils.isEmpty(cameraType)){
			params.add(new BasicNameValuePair("cameraType", cameraType));
		}

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public CameraRecordSettingRequest(String camera_id,String camera_name,String status_record,String motion_record,String start_time,String end_time,String setInfo,String frequency_level,String rotinf,String status_led,String micsw,String speakervol,String local_storage_type){
		setRecordSettings(camera_id, camera_name, status_record, motion_record, start_time, end_time, setInfo, frequency_level, rotinf, status_led, micsw, speakervol, local_storage_type);
	}
	
	/**
	 * Same as the full constructor with local_storage_type passed as null, so that field is never
	 * sent.
	 */
	public CameraRecordSettingRequest(String camera_id,String camera_name,String status_record,String motion_record,String start_time,String end_time,String setInfo,String frequency_level,String rotinf,String status_led,String micsw,String speakervol){
		setRecordSettings(camera_id, camera_name, status_record, motion_record, start_time, end_time, setInfo, frequency_level, rotinf, status_led, micsw, speakervol,null);
	}
	
	/**
	 * Sends camera_id and one field named by param_key with no emptiness check, so an empty value
	 * is still sent.
	 */
	public CameraRecordSettingRequest(String camera_id,String param_key,String param_value){
		
		setPath("/camera/setting_record");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("camera_id", camera_id));
		
		params.add(new BasicNameValuePair(param_key, param_value));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
