/*
 * Builds a plain-http GET straight to a camera at camera_ip and port, for its /wifi/access_points
 * path.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class LVGetCameraAwareWifiInfoRequest extends LVHttpGetRequest
{
	public LVGetCameraAwareWifiInfoRequest(String camera_ip, int port)
	{
		String uri = "http://" + camera_ip + ":" + port + "/wifi/access_points";
		try {
			requestURI = new URI(uri);
		} catch (URISyntaxException e) {
		}
		httpGet.setURI(requestURI);
	}
}
