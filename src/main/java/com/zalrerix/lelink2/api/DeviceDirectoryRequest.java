package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class DeviceDirectoryRequest extends BaseRequest {

	public DeviceDirectoryRequest(String ip, String dir) {
		try {
			String s = "http://" + ip + ":8080/?dir=" + dir;

			getRequest = new HttpGet();
			uri = new URI(s);

			getRequest.setURI(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isGet() {
		return true;
	}

}
