/*
 * Builds a POST request that binds a camera, sending its name and MAC address as a UTF-8 form
 * body.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CameraBindRequest2 extends BasePostRequest {
	public CameraBindRequest2(String cameraName, String mac) {
		setPath("/camera/bind");
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		// Each null argument is left out of the body rather than sent empty. For example, a null
		// name with a non-null MAC yields a body containing only mac, and two nulls yield an empty
		// body.
		if (cameraName != null) {
			nameValuePairs.add(new BasicNameValuePair("camera_name", cameraName));
		}
		if (mac != null) {
			nameValuePairs.add(new BasicNameValuePair("mac", mac));
		}
		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			postRequest.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
