/*
 * Builds a GET to a device's local HTTP server on port 8080 for one directory, without going
 * through the HTTPS API base.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

public class DeviceDirectoryRequest extends BaseRequest {

	public DeviceDirectoryRequest(String ip, String dir) {
		try {
			// URLEncoder turns spaces into plus signs, so they are rewritten as %20. For example,
			// dir "/my videos" becomes %2Fmy%20videos, while a literal plus sign has already
			// become %2B.
			String s = "http://" + ip + ":8080/?dir="
					+ URLEncoder.encode(dir, "UTF-8").replace("+", "%20");

			getRequest = new HttpGet();
			uri = new URI(s);

			getRequest.setURI(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isGet() {
		return true;
	}

}
