/*
 * Plain holder for a camera type's id, name and image value, each a String with a getter and
 * setter and no validation. It is the element type of the cameraType list in BaseInfo's
 * configuration.
 */
package com.zalrerix.lelink2.entity;

public class CameraType {

	private String cameratype_id;
	private String cameratype_name;
	private String cameratype_img;

	public String getCameratype_id() {
		return cameratype_id;
	}

	public void setCameratype_id(String cameratype_id) {
		this.cameratype_id = cameratype_id;
	}

	public String getCameratype_name() {
		return cameratype_name;
	}

	public void setCameratype_name(String cameratype_name) {
		this.cameratype_name = cameratype_name;
	}

	public String getCameratype_img() {
		return cameratype_img;
	}

	public void setCameratype_img(String cameratype_img) {
		this.cameratype_img = cameratype_img;
	}
}
