package com.zalrerix.lelink2.api;

/**
 * The camera info lookups of the camera setup screens; the queries are CameraInfoRequest's.
 */
public class GetCameraInfoSMRequest extends CameraInfoRequest {

	public GetCameraInfoSMRequest(String camera_id, String mac) {
		super(camera_id, mac);
	}

	public GetCameraInfoSMRequest(String user_id, String mac, String date) {
		super(user_id, mac, date);
	}

	public GetCameraInfoSMRequest(String qrinstall_tag, int i) {
		super(qrinstall_tag, i);
	}
}
