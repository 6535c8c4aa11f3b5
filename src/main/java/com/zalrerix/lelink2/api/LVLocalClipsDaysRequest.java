/*
 * Points the inherited GET request at a device on the local network, port 8080, with an empty dir
 * parameter.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class LVLocalClipsDaysRequest extends LVHttpGetRequest {
	public LVLocalClipsDaysRequest(String localIp) {
		String uri = "http://" + localIp + ":8080/?dir=";

        try {
            requestURI = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
	    httpGet.setURI(requestURI);
	}

}
