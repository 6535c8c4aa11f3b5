package com.zalrerix.lelink2.entity;

import java.util.List;

/**
 * Reply of the camera lists: the cameras array.
 */
public class CamerasResponse extends Response {
	private List<Camera> cameras;

	public List<Camera> getCameras() {
		return cameras;
	}
}
