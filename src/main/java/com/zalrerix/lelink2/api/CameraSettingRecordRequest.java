/*
 * Builds a POST request for the camera record-settings path, sending the camera id and two camera
 * voice settings as a UTF-8 form body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraSettingRecordRequest extends BasePostRequest {
	public CameraSettingRecordRequest(String cameraId, final String romupdate, final String tfcarderror) {
		setPath("/camera/setting_record");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// All three pairs are added without null checks, unlike CameraBindRequest2, so callers
		// control what each value is. The local names romupdate and tfcarderror go out under the
		// cameravoice_-prefixed keys.
		nameValuePairs.add(new BasicNameValuePair("camera_id", cameraId));
		nameValuePairs.add(new BasicNameValuePair("cameravoice_romupdate", romupdate));
		nameValuePairs.add(new BasicNameValuePair("cameravoice_tfcarderror", tfcarderror));
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
